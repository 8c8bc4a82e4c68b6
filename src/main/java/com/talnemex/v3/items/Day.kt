/*
 * Represents a day running from 05:00 to 05:00 the next day in the default time zone. forDate and
 * plusDays build both bounds with getDayStart. Equality uses both bounds, while ordering and the
 * id use the midpoint.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable
import java.io.Serializable
import java.util.Calendar
import java.util.Date

/**
 * Day defines a range that starts on 5 am and ends on 5 am of the next day
 */
class Day(val startAt: Date, val endAt: Date) : Comparable<Day>, Identifiable, Serializable {

    private val timeInterval = startAt..endAt
    /**
     * For a 05:00 to 05:00 day the midpoint is 17:00. This keeps it well inside the day, which
     * plusDays relies on as an anchor.
     */
    val middleOfTheDay: Date = Date((startAt.time + endAt.time) / 2)
    override val id = middleOfTheDay.toString()
    val isCurrent: Boolean
        get() {
            val currentTime = System.currentTimeMillis()
            // Both comparisons are strict, so the exact start and end instants count as not
            // current.
            return (currentTime > startAt.time && currentTime < endAt.time)
        }

    fun rangeWith(other: Day) = DayRange.create(this, other)

    override fun compareTo(other: Day) = middleOfTheDay.compareTo(other.middleOfTheDay)

    /**
     * plusDays(1) gives the following day range and plusDays(-1) the preceding one.
     */
    fun plusDays(value: Int): Day {
        // Because the midpoint hour is at least 5, getDayStart never shifts back a day here and
        // only adds value days.
        return Day(getDayStart(value, middleOfTheDay.time), getDayEnd(value, middleOfTheDay.time))
    }

    companion object {

        fun forDate(date: Date): Day = Day(
            getDayStart(0, date.time),
            getDayEnd(0, date.time)
        )

        fun getDayStart(days: Int, timestamp: Long): Date {
            val calendar = Calendar.getInstance().apply {
                timeInMillis = timestamp
                set(Calendar.MILLISECOND, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MINUTE, 0)
                // For example, 03:30 on the 10th is before 5, so the day starts at 05:00 on the
                // 9th. By contrast, 06:00 on the 10th starts at 05:00 on the 10th.
                if (get(Calendar.HOUR_OF_DAY) < 5) add(Calendar.DAY_OF_MONTH, -1)
                set(Calendar.HOUR_OF_DAY, 5)
                add(Calendar.DAY_OF_MONTH, days)
            }
            // round down to a whole hour
            val hours = calendar.timeInMillis / (60 * 60 * 1000) * (60 * 60 * 1000)
            return Date(hours)
        }

        /**
         * The end is the next day's start, so consecutive days share a boundary.
         */
        private fun getDayEnd(days: Int, timestamp: Long): Date = getDayStart(days + 1, timestamp)
    }

    /**
     * Equality compares both bounds, while compareTo looks only at the midpoint.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Day) return false
        if (startAt != other.startAt) return false
        if (endAt != other.endAt) return false
        return true
    }

    override fun hashCode(): Int {
        var result = startAt.hashCode()
        result = 31 * result + endAt.hashCode()
        return result
    }

    /**
     * This ignores the receiver and builds a new Day from the given bounds.
     */
    fun create(startAt: Date, endAt: Date): Day = Day(startAt, endAt)

    override fun toString(): String = "Day(startAt=$startAt, endAt=$endAt)"
}
