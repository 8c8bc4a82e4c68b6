/*
 * Builds a filterable list screen from two child presenters, an items list and a filter panel. The
 * list is first loaded with the predefined filters, and every filter change committed by the
 * filter presenter reloads it with fresh pagination params. On attach, a screen event is tracked
 * for the known content types.
 */
package com.talnemex.v3.presenter

import com.talnemex.analytics.AnalyticsTracker
import com.talnemex.mvp.MvpPresenter
import com.talnemex.v3.contract.FilterableListView
import com.talnemex.v3.items.ContentFilters
import com.talnemex.v3.items.ContentType
import com.talnemex.v3.items.params.PaginationWithFiltersParams
import app.items.interactors.ChunkLoadInteractor

class FilterableListPresenter(
    predefinedFilter: ContentFilters,
    private val interactor: ChunkLoadInteractor<PaginationWithFiltersParams, *>,
    private val contentType: ContentType
) : MvpPresenter<FilterableListView>() {

    private val listPresenter = bindChildWithFinder(ItemsListPresenter()) { getItemsList() }
    val filterPresenter = bindChildWithFinder(FilterPresenter(
        contentType,
        predefinedFilter
    ) {
        // This runs from FilterPresenter.applyFilters, so it fires only when the filters differ
        // from the committed ones.
        reloadList(it)
    }) { getFilter() }

    init {
        // Init runs after the property initializers, so listPresenter already exists. The list
        // only starts being observed once its view attaches.
        reloadList(predefinedFilter)
    }

    private fun reloadList(filters: ContentFilters) {
        // The item type is star-projected. The cast satisfies loadItems' TItem : Any bound and is
        // unchecked, because generics are erased.
        @Suppress("UNCHECKED_CAST")
        listPresenter.loadItems(interactor as ChunkLoadInteractor<PaginationWithFiltersParams, Any>, PaginationWithFiltersParams(filters))
    }

    /**
     * Tracking happens before super.onViewAttached. Other content types track nothing.
     */
    override fun onViewAttached() {
        when (contentType) {
            ContentType.MOVIES -> AnalyticsTracker.trackMovies()
            ContentType.SERIES -> AnalyticsTracker.trackSeriesList()
            ContentType.RADIO_STATIONS -> AnalyticsTracker.trackRadioStations()
            ContentType.AUDIOSHOWS -> AnalyticsTracker.trackRadioAudioShows()
            ContentType.PROGRAM_EVENTS -> AnalyticsTracker.trackProgramEvents()
            else -> Unit
        }
        super.onViewAttached()
    }
}
