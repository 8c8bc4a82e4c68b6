/*
 * Loads a paged search for a fixed query and a date range that can only be cleared here, and
 * mirrors the range to the filter row and to updateSearchData. Items load once on construction and
 * again after clearing. Attaching a view pushes the current state without reloading, and detaching
 * reports an empty search.
 */
package com.talnemex.smartphone.screens.searchByDate

import app.items.interactors.ChunkLoadInteractor
import com.talnemex.mvp.MvpPresenter
import com.talnemex.utils.Log
import com.talnemex.v3.items.params.PaginatedSearchParams
import com.talnemex.v3.presenter.ItemsListPresenter
import java.util.Date

class FilterableByDateListPresenter(
        private val query: String,
        private var startDate: Date?,
        private var endDate: Date?,
        private val interactor: ChunkLoadInteractor<PaginatedSearchParams, *>,
        private val updateSearchData: (query: String?, startDate: Date?, endDate: Date?) -> Unit,
        private val showFilterDialog: () -> Unit
) : MvpPresenter<FilterableByDateListView>() {

    private val itemsListPresenter = bindChildWithFinder(ItemsListPresenter()) {
        itemsListView
    }

    init {
        loadItems()
    }

    private fun loadItems() {
        // The interactor's second type is unknown here; the cast lets it go to ItemsListPresenter,
        // and the dates go as epoch milliseconds or null.
        @Suppress("UNCHECKED_CAST")
        itemsListPresenter.loadItems(interactor as ChunkLoadInteractor<PaginatedSearchParams, Any>, PaginatedSearchParams(query, startDate?.time, endDate?.time))
    }

    /**
     * The reload comes first, so the request uses the new dates before listeners are told.
     */
    private fun notifyDatesChanged(needReload: Boolean = false) {
        if (needReload) {
            loadItems()
        }
        updateSearchData(query, startDate, endDate)
        view?.updateFilter(query, startDate, endDate)
    }

    fun clearDates() {
        Log.debugFor(this, "setDates start=$startDate end=$endDate")
        startDate = null
        endDate = null
        notifyDatesChanged(true)
    }

    fun openFilterDialog() = showFilterDialog()

    override fun onViewAttached() {
        super.onViewAttached()
        notifyDatesChanged()
    }

    override fun onViewDetached() {
        super.onViewDetached()
        updateSearchData(null, null, null)
    }
}
