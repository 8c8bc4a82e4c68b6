/*
 * Stores a set of days as a seven-bit mask, Monday in bit 0 through Sunday in bit 6, with overlap
 * tests, toggling and listing.
 */
package com.talnemex.iotmppdata.data

import com.talnemex.iotmppdata.ISerializable
import kotlinx.serialization.Serializable

@Serializable
class DaysOfWeek(val mask: Int) : ISerializable {

    enum class Week(val key: Int) : ISerializable {
        ALL_WEEK(0x7f),
        WEEKDAYS(0x1f),
        WEEKEND(0x60),
        EMPTY(0x0),
        MONDAY(0x1),
        TUESDAY(0x2),
        WEDNESDAY(0x4),
        THURSDAY(0x8),
        FRIDAY(0x10),
        SATURDAY(0x20),
        SUNDAY(0x40);

        companion object {
            /**
             * These work on single-day keys and wrap around the week: next(0x40) is 0x1, and
             * previous(0x20) is 0x10.
             */
            fun next(i: Int) = if (i == SUNDAY.key) MONDAY.key else i * 2
            fun previous(i: Int) = if (i == MONDAY.key) SUNDAY.key else i / 2
        }
    }

    fun empty() = mask == Week.EMPTY.key
    fun isAllWeek() = mask == Week.ALL_WEEK.key
    /**
     * This is true when the masks overlap, so a group such as WEEKDAYS matches if any weekday is
     * set.
     */
    fun contains(day: Week) = mask and day.key > 0
    fun toggle(day: Week) = DaysOfWeek(mask xor day.key)
    /**
     * Bits are scanned from the lowest, so days come out Monday first; a mask of 0x60 gives
     * [SATURDAY, SUNDAY].
     */
    fun toList(): List<Week> {
        var idx = 0
        var currentMask = mask
        val result = mutableListOf<Week>()
        while (currentMask > 0) {
            if (currentMask and 0x1 > 0) {
                result.add(Week.values().first { it.key == (1 shl idx) })
            }
            currentMask = currentMask shr 1
            ++idx
        }
        return result
    }

    override fun toString() = if (mask == Week.ALL_WEEK.key) "everyday" else "${toList()}"
}
