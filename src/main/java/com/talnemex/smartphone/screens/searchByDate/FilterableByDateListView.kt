/*
 * Builds the list widgets and the date filter row, sends the row's clear and open clicks to the
 * presenter, and receives filter state back through updateFilter.
 */
package com.talnemex.smartphone.screens.searchByDate

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.mvp.MvpView
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.view.ItemsListView
import java.util.Date

class FilterableByDateListView(
        filterContainer: View,
        list: RecyclerView,
        offlineLabel: View,
        loadingIndicator: View,
        emptyProgressLoading: View?,
        router: Router
) : MvpView<FilterableByDateListPresenter>() {

    /**
     * Public because the presenter's child binding looks it up on this view.
     */
    val itemsListView = ItemsListView(list, loadingIndicator, offlineLabel, router, emptyProgressLoading)
    private val filterHolder = DateFilterView(filterContainer,
            { presenter?.clearDates() },
            { presenter?.openFilterDialog() }
    )

    fun updateFilter(query: String, startDate: Date?, endDate: Date?) {
        filterHolder.bind(query, startDate, endDate)
    }
}
