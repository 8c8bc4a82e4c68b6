/*
 * Turns match DTOs into MatchInfoItem values: fromDetails reads a MatchDetailsDto, and fromMatch
 * reads a MatchDto. Both pick the stage label in the same order: the server title first, then a
 * localized string for a known stage uid, then an empty string. fromDetails does this through
 * resolveStageTitle, while fromMatch repeats the same logic inline on dto.group.
 * fromMatchWithBlackouts first builds the program event from the blackout intervals of that
 * event's channel and then delegates to fromMatch.
 */
package com.talnemex.v3.items

import com.talnemex.app.TvApplication
import com.talnemex.difflist.ItemKey
import com.talnemex.libcommonutils.DateUtils2
import com.talnemex.utils.BlackoutInterval
import com.talnemex.v3.dto.CompetitionStageUnitDto
import com.talnemex.v3.dto.MatchDetailsDto
import com.talnemex.v3.dto.MatchDto
import com.talnemex.v3.utils.ContentSharingHelper
import com.talnemex.smartphone.ResourceIds
import java.util.Date

data class MatchInfoItem(
    override val id: String,
    val slug: String?,
    val startAt: Date,
    val firstCompetitor: MatchCompetitorItem?,
    val secondCompetitor: MatchCompetitorItem?,
    val stageLabel: String,
    val stageUnitId: String,
    val stadiumName: String,
    val cityName: String,
    val title: String,
    val event: ProgramEventInfoItem?,
    val banner: Image?,
    val share: String?
) : ItemKey, HasContentIdentity {
    override val rawKey: String?
        get() = slug

    /**
     * Declared in the body, so it is left out of equals, hashCode and the copy parameters, and is
     * rebuilt from id whenever an instance is constructed.
     */
    override val contentIdentity: ContentIdentity = ContentIdentity.match(id)

    companion object {
        // Only these five uids get a fallback label. Any other uid with no title ends up as an
        // empty label.
        private val stageTitleResIds = mapOf(
            "round_of_16" to ResourceIds.roundOf16,
            "quarter_finals" to ResourceIds.quarterFinals,
            "semi_finals" to ResourceIds.semiFinals,
            "third_place_match" to ResourceIds.thirdPlaceMatch,
            "final" to ResourceIds.finalMatch
        )

        // Falls back to a localized label for well-known stages when the stage has no title.
        private fun resolveStageTitle(dto: CompetitionStageUnitDto): String {
            // A null uid finds no entry. For example, title null with uid "final" gives the
            // localized finalMatch string, while title null with uid "group_a" gives an empty
            // string.
            val title = dto.title
                ?: stageTitleResIds[dto.uid ?: ""].let { if (it == null) null else TvApplication.instance().getString(it) }
                ?: ""

            return title
        }

        // Competitors are taken by position, index 0 and 1. A shorter or null list passes null to
        // MatchCompetitorItem.fromDto for the missing side. The banner falls back to the event
        // preview when the images give none.
        fun fromDetails(
            dto: MatchDetailsDto,
            event: ProgramEventInfoItem?
        ) = MatchInfoItem(
            id = dto.id,
            slug = dto.slug,
            startAt = DateUtils2.parseDate(dto.startsAt),
            firstCompetitor = MatchCompetitorItem.fromDto(dto.competitors?.getOrNull(0), dto.results),
            secondCompetitor = MatchCompetitorItem.fromDto(dto.competitors?.getOrNull(1), dto.results),
            stageUnitId = dto.stage.id,
            stageLabel = resolveStageTitle(dto.stage),
            stadiumName = dto.stadium?.title ?: "",
            cityName = dto.stadium?.city ?: "",
            title = dto.title ?: "",
            banner = Image.banner(dto.images) ?: event?.preview,
            event = event,
            share = ContentSharingHelper.shareTextForId(dto.id, dto.title.orEmpty())
        )

        // Same mapping as fromDetails, except that the stage id and label come from dto.group.
        fun fromMatch(
            dto: MatchDto,
            event: ProgramEventInfoItem?
        ) = MatchInfoItem(
            id = dto.id,
            slug = dto.slug,
            startAt = DateUtils2.parseDate(dto.startsAt),
            firstCompetitor = MatchCompetitorItem.fromDto(dto.competitors?.getOrNull(0), dto.results),
            secondCompetitor = MatchCompetitorItem.fromDto(dto.competitors?.getOrNull(1), dto.results),
            stageUnitId = dto.group.id,
            stageLabel = dto.group.title
                ?: stageTitleResIds[dto.group.uid ?: ""].let {
                    if (it == null) null else TvApplication.instance().getString(it)
                } ?: "",
            stadiumName = dto.stadium?.title ?: "",
            cityName = dto.stadium?.city ?: "",
            title = dto.title ?: "",
            banner = Image.banner(dto.images) ?: event?.preview,
            event = event,
            share = ContentSharingHelper.shareTextForId(dto.id, dto.title.orEmpty())
        )

        fun fromMatchWithBlackouts(
            dto: MatchDto,
            catchupBlackoutIntervalsByChannelId: Map<String, List<BlackoutInterval>>,
            now: Date
        ): MatchInfoItem {
            // A match with no event or channel looks up a null key, finds nothing, and so gets an
            // empty blackout list.
            val blackouts = catchupBlackoutIntervalsByChannelId[dto.event?.channel?.id] ?: emptyList()
            // now is passed in by the caller rather than read here, so the event is evaluated at
            // the caller's time.
            val eventItem = dto.event?.let { ProgramEventInfoItem.fromDto(it, blackouts, now) }
            return fromMatch(dto, eventItem)
        }
    }
}
