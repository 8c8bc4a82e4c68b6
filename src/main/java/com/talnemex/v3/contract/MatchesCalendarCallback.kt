/*
 * Matches calendar callback, told when an event is clicked.
 */
package com.talnemex.v3.contract

import com.talnemex.v3.items.ProgramEventInfoItem

interface MatchesCalendarCallback {
    fun onEventClick(event: ProgramEventInfoItem)
}
