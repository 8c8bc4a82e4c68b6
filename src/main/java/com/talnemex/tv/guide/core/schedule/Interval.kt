/*
 * A time range whose containment checks include both endpoints.
 */
package com.talnemex.tv.guide.core.schedule

import java.util.Date

data class Interval(val start: Date, val end: Date) {
    @Suppress("unused")
    constructor(start: Long, end: Long) : this(Date(start), Date(end))

    fun containsMillis(millis: Long) = millis <= end.time && start.time <= millis
    fun contains(time: Date) = time <= end && time >= start
    /**
     * Ranges that share only an endpoint, such as 1–5 and 5–9, count as overlapping.
     */
    fun overlaps(other: Interval) = contains(other.start) || contains(other.end) || other.contains(start) || other.contains(end)
}
