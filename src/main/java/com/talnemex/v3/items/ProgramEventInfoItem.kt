/*
 * Builds programme event entries from raw items or from DTOs and classifies each as future,
 * current, catchup or past relative to a given time. Both factories call the shared computeType
 * with the catchup period and blackout flag. withNow re-runs that step on a copy when the time
 * moves on. The stored type then drives the derived flags and the catchup end, so those values
 * only change through a new copy.
 */
package com.talnemex.v3.items

import android.text.format.DateFormat
import com.talnemex.app.TvApplication
import com.talnemex.difflist.Identifiable
import com.talnemex.libcommonutils.DateUtils2
import com.talnemex.utils.BlackoutInterval
import com.talnemex.v3.dto.ShortEventDto
import java.util.Date
import java.util.concurrent.TimeUnit

data class ProgramEventInfoItem(
    override val id: String,
    val name: String,
    val startAt: Date,
    val endAt: Date,
    val preview: Image?,
    val channelId: String,
    val channelName: String,
    val channelLogo: Image?,
    val catchupPeriod: PeriodItem?,
    val type: EventType,
    val inCatchupBlackout: Boolean
) : Identifiable, HasContentIdentity {

    /**
     * Tags the event id with the EVENT type. Because it is set in the constructor, every copy made
     * by withNow recomputes it from the same id.
     */
    override val contentIdentity: ContentIdentity = ContentIdentity(id, ContentIdentity.Type.EVENT)
    /**
     * Set for both future types, so a future event stays future whether or not it has a reminder.
     */
    val future = type == EventType.FUTURE_WITH_REMINDER || type == EventType.FUTURE
    val isWithReminder = type == EventType.FUTURE_WITH_REMINDER

    /** "start - end" in the device's time format. */
    val timeText: String
        get() = DateFormat.getTimeFormat(TvApplication.instance).let { "${it.format(startAt)} - ${it.format(endAt)}" }

    /**
     * Start plus the catchup period, and only for CATCHUP events. For example, a 10:00 start with
     * a two-hour period ends at 12:00.
     */
    val catchupEnd: Date?
        get() = if (type == EventType.CATCHUP && catchupPeriod != null)
            Date(startAt.time + catchupPeriod.toTimeInterval(TimeUnit.MILLISECONDS))
        else
            null

    /**
     * Re-evaluates the type against a new time, keeping the current reminder state unless told
     * otherwise. The reminder only shows once the event is still in the future.
     */
    fun withNow(now: Date, withReminder: Boolean = isWithReminder) =
        copy(type = computeType(startAt, endAt, catchupPeriod, now, inCatchupBlackout, withReminder))

    companion object {
        /**
         * Resolves the event type relative to [now]; a past event is catchup only
         * while its catchup window is still open and it is not blacked out.
         */
        private fun computeType(
            startAt: Date,
            endAt: Date,
            catchupPeriod: PeriodItem?,
            now: Date,
            inCatchupBlackout: Boolean,
            withReminder: Boolean = false
        ): EventType {
            // A missing, zero or negative period means no catchup window, so such an event becomes
            // PAST once it ends.
            val catchupAvailabilityMs = catchupPeriod
                ?.let { it.toTimeInterval(TimeUnit.MILLISECONDS) }
                ?.takeIf { it > 0 }
            val catchupEnd = catchupAvailabilityMs?.let { Date(startAt.time + it) }
            // Checks run in this order. An event whose start or end equals now counts as CURRENT.
            // For example, 10:00 to 11:00 with a two-hour period gives CATCHUP at 11:30 (window
            // open until 12:00) and PAST at 12:30 or when blacked out.
            return when {
                startAt.time > now.time -> if (withReminder) EventType.FUTURE_WITH_REMINDER else EventType.FUTURE
                endAt.time < now.time ->
                    if (catchupEnd?.after(now) == true && !inCatchupBlackout)
                        EventType.CATCHUP
                    else EventType.PAST
                else -> EventType.CURRENT
            }
        }

        // The reminder flag is not passed, so a future event built here is always plain FUTURE
        // until withNow sets a reminder.
        fun fromRaw(raw: RawEventItem, item: PeriodItem?, channelName: String, image: Image?, now: Date) =
            ProgramEventInfoItem(
                id = raw.id,
                name = raw.name,
                endAt = raw.endAt,
                startAt = raw.startAt,
                preview = raw.preview,
                channelId = raw.channelId,
                channelName = channelName,
                channelLogo = image,
                catchupPeriod = item,
                type = computeType(
                    raw.startAt,
                    raw.endAt,
                    item,
                    now,
                    inCatchupBlackout = raw.isCatchupBlackout
                ),
                inCatchupBlackout = raw.isCatchupBlackout
            )

        // Parses both dates, keeps the catchup period only when the channel marks catchup as
        // available and gives a period, and marks the event blacked out if its start-to-end range
        // intersects any interval.
        fun fromDto(dto: ShortEventDto, blackouts: List<BlackoutInterval>, now: Date): ProgramEventInfoItem {
            val start = DateUtils2.parseDate(dto.startAt)
            val end = DateUtils2.parseDate(dto.endAt)
            val range = BlackoutInterval(start.time, end.time)
            val catchupPeriod = dto.channel.catchupAvailability?.let {
                if (it.available) it.period?.let { period -> PeriodItem.fromDto(period) } else null
            }
            // An empty list never marks a blackout.
            val isBlackout = blackouts.any { it.intersects(range) }
            return ProgramEventInfoItem(
                id = dto.id,
                name = dto.name,
                startAt = start,
                endAt = end,
                preview = Image.fromImages(dto.images),
                channelId = dto.channel.id,
                channelName = dto.channel.name,
                channelLogo = Image.fromChannelImages(dto.channel.images),
                catchupPeriod = catchupPeriod,
                type = computeType(start, end, catchupPeriod, now, isBlackout),
                inCatchupBlackout = isBlackout
            )
        }
    }
}
