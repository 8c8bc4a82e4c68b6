/*
 * Pairs an interval with its events; overlap compares only the intervals.
 */
package com.talnemex.tv.guide.core.schedule

data class IntervalWithEvents<out TEvent>(val interval: Interval, val events: List<TEvent>) {
    fun overlaps(other: IntervalWithEvents<@UnsafeVariance TEvent>) = interval.overlaps(other.interval)
}
