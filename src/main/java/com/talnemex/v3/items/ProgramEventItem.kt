/*
 * Builds the detail form of a program event from a raw event plus channel data, wrapping a
 * ProgramEventInfoItem that carries the listing fields. The fromDto and fromRawAndChannel
 * factories both pass through fromRaw, which builds the info item first and then fills the
 * detail-only fields. The body properties are read from info whenever the constructor runs, so a
 * copy with a new info, as in updateLiveState, recomputes them.
 */
package com.talnemex.v3.items

import android.content.Context
import com.talnemex.app.R
import com.talnemex.difflist.Identifiable
import com.talnemex.utils.BlackoutInterval
import com.talnemex.v3.dto.ProgramEventDto
import com.talnemex.v3.utils.ContentSharingHelper
import java.util.Date

data class ProgramEventItem(
    val subtitle: String,
    val descriptionHtml: String,
    val programId: String,
    val ageRestrictionTag: String?,
    val share: String,
    val competitionId: String?,
    val info: ProgramEventInfoItem,
    val seasonNumber: String?,
    val episodeNumber: String?,
) : Identifiable, HasContentIdentity {

    override val id = info.id
    override val contentIdentity = info.contentIdentity
    val name = info.name
    val startAt = info.startAt
    val endAt = info.endAt
    val preview = info.preview
    val channelName = info.channelName
    val timeText = info.timeText
    val channelIcon = info.channelLogo
    val type = info.type
    /**
     * True only when the info type is EventType.CATCHUP, so it follows whatever info the item was
     * built with.
     */
    val isCatchupAvailable = info.type == EventType.CATCHUP

    /**
     * Returns text only when both numbers are present; fromRaw turns blank numbers into null, so a
     * blank season with episode "3" yields null.
     */
    fun formatSeasonAndEpisode(context: Context): String? =
        if (seasonNumber != null && episodeNumber != null) {
            context.getString(R.string.season_and_episode, seasonNumber, episodeNumber)
        } else {
            null
        }

    /**
     * Returns a new item whose info reflects the given time; the reminder flag defaults to the
     * current one and changes only if a caller passes another value.
     */
    fun updateLiveState(now: Date, withReminder: Boolean = info.isWithReminder) =
        copy(info = info.withNow(now, withReminder))

    companion object {
        fun fromDto(
            dto: ProgramEventDto,
            blackouts: List<BlackoutInterval>,
            catchup: PeriodItem?,
            channelName: String,
            channelIcon: Image?,
            now: Date,
        ) = fromRaw(
            RawEventItem.create(dto, blackouts),
            catchup,
            channelName,
            channelIcon,
            now
        )

        fun fromRaw(
            raw: RawEventItem,
            catchup: PeriodItem?,
            channelName: String,
            channelIcon: Image?,
            now: Date,
        ): ProgramEventItem {
            val info = ProgramEventInfoItem.fromRaw(raw, catchup, channelName, channelIcon, now)
            return ProgramEventItem(
                subtitle = raw.subtitle ?: "",
                ageRestrictionTag = raw.ageRestrictionTag,
                descriptionHtml = raw.descriptionHtml,
                programId = raw.programId,
                share = ContentSharingHelper.shareTextForId(raw.id, raw.name),
                competitionId = raw.competitionId,
                info = info,
                episodeNumber = raw.episodeNumber?.takeIf { it.isNotBlank() },
                seasonNumber = raw.seasonNumber?.takeIf { it.isNotBlank() },
            )
        }

        fun fromRawAndChannel(
            raw: RawEventItem,
            channel: ShortChannelItem,
            now: Date,
        ) = fromRaw(raw, channel.catchupPeriod, channel.name, channel.icon, now)
    }
}
