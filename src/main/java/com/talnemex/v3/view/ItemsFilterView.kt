/*
 * Combines a filter panel and an items list into one view for the items-filter contract. A
 * presenter reaches each part through its getter. The list view gets the loading, offline and
 * optional error indicators, and the router.
 */
package com.talnemex.v3.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.mvp.MvpView
import com.talnemex.v3.contract.ItemsFilterContract
import com.talnemex.v3.navigation.Router

class ItemsFilterView(
    filterContainer: View,
    list: RecyclerView,
    offlineLabel: View,
    loadingIndicator: View,
    loadingErrorIndicator: View?,
    router: Router
) : MvpView<Any>(), ItemsFilterContract {
    private val itemsList = ItemsListView(list, loadingIndicator, offlineLabel, router, loadingErrorIndicator)
    private val filter = FilterView(filterContainer)

    override fun getFilter() = filter

    override fun getItemsList() = itemsList
}
