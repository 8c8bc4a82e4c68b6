package com.talnemex.v3.contract

import com.talnemex.tv.guide.core.schedule.TvGuideState
import com.talnemex.v3.interactors.offline.MayOfflineState
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.ShortChannelItem

/** The TV guide grid, as its presenter sees it. */
interface TvGuideContract {
    fun showState(mayOfflineState: MayOfflineState<TvGuideState<ShortChannelItem, ProgramEventItem>>)
}
