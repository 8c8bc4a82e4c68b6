package com.talnemex.v3.items

import java.io.Serializable

/**
 * The match calendar of a competition: one page per day from its start to its end, and the
 * channels showing it. date is the title shown over the calendar.
 */
data class CompetitionCalendarInfo(
    val competitionId: String,
    val date: String,
    val market: String?,
    val channels: List<ShortChannelItem>,
    val days: List<Day>
) : Serializable {
    /** The calendar's title, as shown over it. */
    val name: String
        get() = date

    companion object {
        /** A competition without dates gives no days. */
        fun fromCompetition(info: CompetitionInfo, channels: List<ShortChannelItem>): CompetitionCalendarInfo {
            val first = info.startAt?.let { Day.forDate(it) }
            val last = info.endAt?.let { Day.forDate(it) }
            val days = if (first != null && last != null) {
                generateSequence(first) { it.plusDays(1) }.takeWhile { it <= last }.toList()
            } else {
                emptyList()
            }
            return CompetitionCalendarInfo(info.id, info.title, info.market, channels, days)
        }
    }
}
