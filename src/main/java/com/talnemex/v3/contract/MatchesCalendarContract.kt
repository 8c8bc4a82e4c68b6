/*
 * Matches calendar view that renders days, each paired with its match items, inside a content
 * state.
 */
package com.talnemex.v3.contract

import com.talnemex.v3.items.ContentState
import com.talnemex.v3.items.Day
import com.talnemex.v3.items.MatchInfoItem

interface MatchesCalendarContract {
    fun showState(state: ContentState<List<Pair<Day, List<MatchInfoItem>>>>)
}
