package com.talnemex.v3.contract

/**
 * The competition calendar view, as its presenter sees it.
 */
typealias CompetitionEventsCalendarContract = CompetitionCalendarContract
