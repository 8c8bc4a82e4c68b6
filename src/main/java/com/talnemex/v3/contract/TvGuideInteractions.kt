package com.talnemex.v3.contract

import com.talnemex.v3.items.ProgramEventItem
import java.util.Date

/** What the TV guide grid reports to its presenter. */
interface TvGuideInteractions {
    fun setSelectedTime(time: Date)
    fun skipNextRefresh()
    fun setScrollIdle(isIdle: Boolean)
    fun onEventSelected(event: ProgramEventItem)
    fun setEventsLoading(isLoading: Boolean)
    fun onScrollPositionChanged(firstVisible: Int, lastVisible: Int)
}
