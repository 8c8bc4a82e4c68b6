/*
 * Builds a match detail view from a match DTO, optionally joined with channel details to derive a
 * program event and playable sources. The companion's create resolves the event first, then the
 * match info from it, then the description, playable sources and highlights. The instance then
 * picks which playable source to expose based on the event type in its info.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable
import com.talnemex.utils.BlackoutInterval
import com.talnemex.v3.dto.MatchDetailsDto
import java.util.Date

data class MatchDetailsItem(
        val info: MatchInfoItem,
        val descriptionHtml: String?,
        val livePlayableInfo: PlayableContentInfo?,
        val eventPlayableInfo: PlayableContentInfo?,
        val highlights: List<MatchHighlightItem>,
        val event: ProgramEventItem?
) : Identifiable, HasContentIdentity, PlayableContentProvider {
    companion object {
        fun create(
                dto: MatchDetailsDto,
                now: Date,
                catchupBlackouts: List<BlackoutInterval> = emptyList(),
                channelDetails: ChannelDetailsItem? = null
        ): MatchDetailsItem {
            // The event exists only when the DTO carries one and channel details are given; the
            // channel supplies the catch-up period, name and logo.
            val event = dto.event?.let { eventDto ->
                channelDetails?.let {
                    ProgramEventItem.fromDto(
                            eventDto,
                            catchupBlackouts,
                            it.info.catchupPeriod,
                            it.info.name,
                            it.info.logo,
                            now
                    )
                }
            }

            // Match info is built with the event's info when there is one and without it
            // otherwise.
            val info = MatchInfoItem.fromDetails(dto, event?.info)

            // A null or blank match description falls back to the event's description, which may
            // itself be null.
            return MatchDetailsItem(
                    info = info,
                    descriptionHtml = dto.descriptionHtml?.takeIf { it.isNotBlank() }
                            ?: event?.descriptionHtml,
                    livePlayableInfo = channelDetails?.playableInfo,
                    eventPlayableInfo = if (channelDetails != null && event != null) {
                        // Event exists only when channel details were given, so this branch needs
                        // both to build a source from them.
                        PlayableContentInfo.fromChannelEvent(channelDetails, event)
                    } else {
                        null
                    },
                    highlights = dto.highlights?.map {
                        // Each highlight takes the match's title and start time. A missing list
                        // becomes empty.
                        MatchHighlightItem.fromDto(it, info.title, info.startAt)
                    } ?: emptyList(),
                    event = event
            )
        }
    }

    override val id: String = info.id

    override val contentIdentity = ContentIdentity.match(id)

    /**
     * CATCHUP exposes the event source and CURRENT the channel's live source; any other type, or
     * no event, yields null.
     */
    override val playableInfo = when (info.event?.type) {
        EventType.CATCHUP -> eventPlayableInfo
        EventType.CURRENT -> livePlayableInfo
        else -> null
    }
}
