/*
 * Represents an inclusive range of days that can be iterated one day at a time. The factory orders
 * its two ends, so the range is never reversed.
 */
package com.talnemex.v3.items

class DayRange private constructor(
    override val start: Day,
    override val endInclusive: Day
) : ClosedRange<Day>,
    Iterable<Day> {

    override fun iterator(): Iterator<Day> = DayIterator(this)

    private class DayIterator(val range: DayRange) : Iterator<Day> {
        private var nextDay: Day? = range.start

        override fun hasNext(): Boolean = nextDay != null

        override fun next(): Day {
            val current = nextDay
            when {
                current != null -> {
                    val next = current.plusDays(1)
                    // The iterator stops once adding a day leaves the range: create(day 5, day 3)
                    // becomes 3..5 and yields 3, 4, 5, then ends.
                    nextDay = if (next !in range) null else next
                    return current
                }
                else -> throw NoSuchElementException()
            }
        }
    }

    companion object {
        /**
         * The argument order does not matter, since minOf and maxOf pick the start and the end.
         */
        fun create(from: Day, to: Day): DayRange = DayRange(
            start = minOf(from, to),
            endInclusive = maxOf(from, to)
        )
    }
}
