/*
 * Time helpers for guide events. They give the latest end or the earliest start among a list, or
 * null when the list is empty, and hour-aligned day boundaries in the default time zone.
 */
package com.talnemex.tv.guide.core

import java.util.Calendar
import java.util.Date

object EventTimes {
    fun <TEvent> maxEndTime(events: List<TEvent>, eventEndTime: (TEvent) -> Date): Date? {
        return events.maxByOrNull { eventEndTime(it) }?.let { eventEndTime(it) }
    }

    fun <TEvent> minStartTime(events: List<TEvent>, getEventStartTime: (TEvent) -> Date): Date? {
        return events.minByOrNull { getEventStartTime(it) }?.let { getEventStartTime(it) }
    }

    fun dayStartMillis(dayOffset: Int, timeMillis: Long): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timeMillis
        calendar.set(Calendar.MILLISECOND, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.add(Calendar.DATE, dayOffset)
        // The result is floored to a whole hour of epoch time. In a zone offset by 5:30, local
        // midnight falls at 18:30 UTC and becomes 18:00 UTC.
        return calendar.timeInMillis / 3600000L * 3600000L
    }
}
