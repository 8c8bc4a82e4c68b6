package com.talnemex.v3.contract

import com.talnemex.v3.items.ContentState
import com.talnemex.v3.navigation.Router

/** A page of blocks (the main screen and other API pages), as its presenter sees it. */
interface BlocksPageView2 {
    fun getRouter(): Router
    fun showState(state: ContentState<List<Any>>)
}
