/*
 * Builds a channel's program guide as a list of day groups of events. loadChannelEpg first gets
 * the channel details from ChannelsDetailsCache. loadEventsForPeriod then picks a window of days
 * around today, using network time, and asks EventsManager for the events in that window.
 * mapEventsByDay sorts those events into each day of the range. Day counts passed by the caller
 * win over the configured ones, and the backward count may also use the channel's catchup period.
 */
package com.talnemex.v3.interactors.epg

import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.cache.ChannelsDetailsCache
import com.talnemex.utils.ConfigLoader
import com.talnemex.v3.entities.events.EventsManager
import com.talnemex.v3.items.ChannelDetailsItem
import com.talnemex.v3.items.Day
import com.talnemex.v3.items.DayEvents
import com.talnemex.v3.items.DayRange
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.RawEventItem
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.max
import rx.Single

class ChannelEpgInteractor {
    companion object {
        /**
         * A catchup period, in days, is used only if it falls within 0 to 21 inclusive; anything
         * else falls back to the configured backward period.
         */
        private val daysBackwardRange = 0..21
    }

    private val ntp = Ntp.getInstance(TvApplication.AppContextWrapper.get())

    fun loadChannelEpg(
        channelId: String,
        daysBackwardPeriod: Int? = null,
        daysForwardPeriod: Int? = null
    ): Single<List<DayEvents>> = ChannelsDetailsCache
        .getDetails(channelId)
        .flatMap { details -> loadEventsForPeriod(daysForwardPeriod, daysBackwardPeriod, details) }

    private fun loadEventsForPeriod(
        daysForwardPeriod: Int?,
        daysBackwardPeriod: Int?,
        details: ChannelDetailsItem
    ): Single<List<DayEvents>> {
        val today = Day.forDate(Date(ntp.currentTime))
        val daysForward = daysForwardPeriod ?: ConfigLoader.config.epgPageDaysForward
        // Example with a configured value of 7: catchup of 14 gives max(14, 7) = 14; catchup of 3
        // gives 7; catchup of 30 is out of range, becomes 7, and gives 7. So a computed backward
        // count is never below the configured one.
        val daysBackward = daysBackwardPeriod ?: run {
            val configPeriod = ConfigLoader.config.epgPageDaysBackward
            // Catchup period is used only when it fits the allowed range
            val catchupPeriod = details
                .info
                .catchupPeriod
                ?.toTimeInterval(TimeUnit.DAYS)
                ?.toInt()
                ?.takeIf { it in daysBackwardRange }
                ?: configPeriod
            max(catchupPeriod, configPeriod)
        }

        // Example: 7 days back and 2 forward give the days from today-7 through today+2, and
        // events are requested from the start of the first day to the end of the last.
        val days = today.plusDays(-daysBackward)
            .rangeWith(today.plusDays(daysForward))

        return EventsManager
            .observeEvents(details.id, days.start.startAt, days.endInclusive.endAt)
            .map { rawEvents -> mapEventsByDay(days, details, rawEvents) }
    }

    private fun mapEventsByDay(
        days: DayRange,
        details: ChannelDetailsItem,
        rawEvents: List<RawEventItem>
    ): List<DayEvents> = days.map { day ->
        val now = Date(ntp.currentTime)
        // Keeps events that overlap the day. Because the comparisons are strict, an event ending
        // exactly at the day's start is excluded, while an event crossing midnight appears in both
        // days.
        val dayEvents = rawEvents.asSequence()
            .filter { it.startAt.before(day.endAt) && it.endAt.after(day.startAt) }
            .map {
                ProgramEventItem.fromRaw(
                    raw = it,
                    catchup = details.info.catchupPeriod,
                    channelIcon = details.info.logo,
                    channelName = details.info.name,
                    now = now
                )
            }
            .toList()

        DayEvents(day, dayEvents)
    }
}
