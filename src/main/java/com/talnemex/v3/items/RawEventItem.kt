/*
 * Turns a program event DTO into an immutable item by parsing its dates, picking a preview image
 * and an age tag, and flagging whether any catch-up blackout overlaps it.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable
import com.talnemex.libcommonutils.DateUtils2
import com.talnemex.utils.BlackoutInterval
import com.talnemex.v3.dto.ProgramEventDto
import java.util.Date

data class RawEventItem(
        override val id: String,
        val name: String,
        val subtitle: String?,
        val startAt: Date,
        val endAt: Date,
        val preview: Image?,
        val descriptionHtml: String,
        val channelId: String,
        val programId: String,
        val ageRestrictionTag: String?,
        val isCatchupBlackout: Boolean,
        val competitionId: String?,
        val seasonNumber: String?,
        val episodeNumber: String?
) : Identifiable {
    companion object {
        fun create(
                dto: ProgramEventDto,
                blackouts: List<BlackoutInterval>
        ): RawEventItem {
            val start = DateUtils2.parseDate(dto.startAt)
            val end = DateUtils2.parseDate(dto.endAt)
            // Normalize the interval in case the bounds come in reverse order
            val startDate = minOf(start, end)
            // With start 10:00 and end 09:00, startDate becomes 09:00 and endDate 10:00, so the
            // item and the blackout check never see start after end.
            val endDate = maxOf(start, end)
            // Built from the ordered bounds in epoch milliseconds, then tested against each
            // catch-up blackout.
            val eventInterval = BlackoutInterval(
                    startDate.time,
                    endDate.time
            )
            // Strings are interned so equal values share one instance. The preview falls back to
            // findFallbackPreview when findPreview finds none. The age tag comes from the first
            // rating whose flag is exactly true. A missing description becomes empty. An empty
            // blackout list gives false.
            return RawEventItem(
                    id = dto.id.intern(),
                    name = dto.name.intern(),
                    subtitle = dto.subtitle?.intern(),
                    startAt = startDate,
                    endAt = endDate,
                    preview = Image.findPreview(dto.images) ?: Image.findFallbackPreview(dto.images),
                    channelId = dto.channelId.intern(),
                    ageRestrictionTag = dto.certificationRatings
                            ?.firstOrNull { it.mayBeInappropriate == true }
                            ?.tag?.intern(),
                    descriptionHtml = dto.description?.intern() ?: "",
                    programId = dto.programId.intern(),
                    isCatchupBlackout = blackouts.any { it.intersects(eventInterval) },
                    competitionId = dto.competitionId?.intern(),
                    episodeNumber = dto.episodeNumber?.intern(),
                    seasonNumber = dto.seasonNumber?.intern()
            )
        }
    }
}
