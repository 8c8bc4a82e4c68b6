/*
 * View that renders a content state holding a list of program events.
 */
package com.talnemex.v3.contract

import com.talnemex.v3.items.ContentState
import com.talnemex.v3.items.ProgramEventItem

interface CompetitionEventsByDayContract {
    fun showState(state: ContentState<List<ProgramEventItem>>)
}
