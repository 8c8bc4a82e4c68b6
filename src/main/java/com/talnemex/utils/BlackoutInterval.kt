package com.talnemex.utils

/** A time span in epoch milliseconds, [start] inclusive and [end] exclusive. */
data class BlackoutInterval(val start: Long, val end: Long) {
    /** True when the two spans share at least one instant. */
    fun intersects(other: BlackoutInterval): Boolean = start < other.end && other.start < end
}
