/*
 * Items list view that shows a list state wrapped with its offline state.
 */
package com.talnemex.v3.contract

import app.items.chunks.ItemsListState
import com.talnemex.v3.interactors.offline.MayOfflineState

interface ItemsListView2 {
    fun showOfflineState(mayOfflineState: MayOfflineState<out ItemsListState<*>>)
}
