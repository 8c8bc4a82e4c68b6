/*
 * Builds a calendar for one competition from its events and the sorted days those events touch.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable

data class CompetitionEventsCalendarItem(
    val events: List<ProgramEventItem>,
    val days: List<Day>,
    val info: CompetitionCalendarInfo
) : Identifiable {
    /**
     * The id is derived only from the competition id, so two calendars for the same competition
     * share it.
     */
    override val id = "matches_calendar_${info.competitionId}"

    companion object {
        /**
         * An event that starts Monday and ends Tuesday adds both days, so that event plus one on
         * Tuesday gives [Monday, Tuesday]. An empty event list gives no days.
         */
        fun create(info: CompetitionCalendarInfo, events: List<ProgramEventItem>): CompetitionEventsCalendarItem {
            // Distinct days covered by the start and end of every event, in chronological order
            val days = events.flatMap { listOf(Day.forDate(it.startAt), Day.forDate(it.endAt)) }
                .distinct()
                .sortedWith(DayComparator())
            return CompetitionEventsCalendarItem(events, days, info)
        }
    }

    /**
     * Orders days by their startAt value.
     */
    internal class DayComparator : Comparator<Day> {
        override fun compare(o1: Day, o2: Day) = compareValues(o1.startAt, o2.startAt)
    }
}
