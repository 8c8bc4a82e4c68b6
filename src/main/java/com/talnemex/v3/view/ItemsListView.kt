/*
 * Connects the ItemsListView2 contract to an ItemsListHolder, which draws the list, loading,
 * offline and empty views. This class only passes states to the holder and scroll callbacks to the
 * presenter.
 */
package com.talnemex.v3.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.items.chunks.ItemsListState
import com.talnemex.difflist.DiffAdapter
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.features.itemslist.ItemsListHolder
import com.talnemex.v3.contract.ItemsListPresenter2
import com.talnemex.v3.contract.ItemsListView2
import com.talnemex.v3.interactors.offline.MayOfflineState
import com.talnemex.v3.navigation.Router

class ItemsListView(
    list: RecyclerView,
    loadingIndicator: View,
    offlineLabel: View,
    router: Router,
    offlineIndicator: View? = null,
    createAdapter: (() -> DiffAdapter)? = null,
    applyToDiffAdapter: DiffAdapter.() -> Unit = {}
) : MvpView<ItemsListPresenter2>(), ItemsListView2 {
    // offlineIndicator is passed as the holder's empty view. Both scroll callbacks use
    // presenter?., so they do nothing while no presenter is attached.
    private val holder = ItemsListHolder(
        list = list,
        loadingIndicator = loadingIndicator,
        offlineLabel = offlineLabel,
        router = router,
        emptyView = offlineIndicator,
        adapterProvider = createAdapter,
        applyToDiffAdapter = applyToDiffAdapter,
        onScroll = { first, last -> presenter?.onVisibleRangeChanged(first, last) },
        onScrollNearToEnd = { presenter?.cancelPagination() }
    )

    override fun showOfflineState(mayOfflineState: MayOfflineState<out ItemsListState<*>>) {
        // The star-projected state is cast to the out Any form that bindState accepts. The cast is
        // unchecked at runtime.
        @Suppress("UNCHECKED_CAST")
        holder.bindState(mayOfflineState as MayOfflineState<out ItemsListState<out Any>>)
    }
}
