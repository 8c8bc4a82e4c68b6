/*
 * Competition calendar view that renders a content state of calendar info.
 */
package com.talnemex.v3.contract

import com.talnemex.v3.items.CompetitionCalendarInfo
import com.talnemex.v3.items.ContentState

interface CompetitionCalendarContract {
    fun showState(state: ContentState<CompetitionCalendarInfo>)
}
