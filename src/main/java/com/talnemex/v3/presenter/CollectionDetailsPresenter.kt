/*
 * Drives a collection details screen: it shows the collection's title, loads its items through
 * itemsHelper with the current filter selection, and re-renders whenever items or filters change.
 * A filter change updates selectedFilters and then calls loadItems. itemsHelper reports each new
 * state to its callback, which stores it in itemsState and calls pushItemsToView. pushItemsToView
 * combines that state with selectedFilters into one CollectionDetailsState. Loading needs
 * collectionItem, so when none is passed in, the collection is fetched by id on attach before any
 * items are requested.
 */
package com.talnemex.v3.presenter

import android.view.View
import app.items.chunks.ItemsListState
import app.onair.presenter.OnAirTaskPresenter
import com.talnemex.features.filters.dto.FilterOption
import com.talnemex.features.filters.items.CollectionFilter
import com.talnemex.features.filters.items.FilterSelection
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.utils.Log
import com.talnemex.v3.contract.CollectionDetailsContract
import com.talnemex.v3.contract.CollectionDetailsPresenter2
import com.talnemex.v3.contract.CollectionDetailsState
import com.talnemex.v3.interactors.collections.CollectionByIdInteractor
import com.talnemex.v3.interactors.collections.GetCollectionItemsInteractor
import com.talnemex.v3.interactors.offline.MayOfflineState
import com.talnemex.v3.items.ShortCollectionItem

class CollectionDetailsPresenter(
        private val collectionId: String,
        private var collectionItem: ShortCollectionItem?
) : MvpPresenter<CollectionDetailsContract>(), CollectionDetailsPresenter2 {

    private val itemsInteractor = GetCollectionItemsInteractor()
    /**
     * The callback stores each state before pushing it, so later filter changes can re-render the
     * last items with the new selection without waiting for a reload.
     */
    private val itemsHelper = OnAirTaskPresenter(taskExecutor) { newItemsState: MayOfflineState<ItemsListState<*>> ->
        itemsState = newItemsState
        pushItemsToView()
    }
    private val collectionInteractor = CollectionByIdInteractor()

    /**
     * Null until itemsHelper first reports a state; until then pushItemsToView renders nothing.
     */
    private var itemsState: MayOfflineState<ItemsListState<*>>? = null
    /**
     * Filled from the collection's filter group only when the collection is fetched by id; when an
     * item is passed in, this empty selection is what loads use.
     */
    private var selectedFilters: FilterSelection = FilterSelection()

    private fun loadItems() {
        // Nothing loads while the collection or its loading params are missing; the params are
        // copied with only filtering replaced, so each request reflects the current
        // selectedFilters.
        collectionItem?.itemsLoadingParams?.let {
            itemsHelper.load(itemsInteractor, it.copy(filtering = selectedFilters.toParams()))
        }
    }

    private fun pushItemsToView() {
        itemsState?.let { state ->
            view?.renderState(CollectionDetailsState(state, selectedFilters))
        }
    }

    private fun showTitle() {
        val item = collectionItem
        if (item != null) {
            view?.showTitle(item.name)
        }
    }

    fun applyOptionsSelection(filter: CollectionFilter.OptionsGroup, newSelectedOptions: Set<FilterOption>) {
        // Unchanged options skip the reload, but the view is still re-rendered with the current
        // state.
        if (filter.selectedOptions != newSelectedOptions) {
            val newFilter = filter.copy(selectedOptions = newSelectedOptions)
            selectedFilters = selectedFilters.withFilter(newFilter)
            loadItems()
        }
        pushItemsToView()
    }

    //region Presenter implementation

    override fun onViewAttached() {
        super.onViewAttached()
        showTitle()
        // Without a collection it is fetched first; the filter selection is built before loadItems
        // so the first request already carries the collection's filters.
        if (collectionItem == null) {
            runWhenViewAttached(collectionInteractor.toTask(collectionId) {
                collectionItem = it
                Log.d(this, "getCollectionById success collection=$collectionItem")
                it.collectionFiltersGroup?.let {
                    // Each filter DTO of the group is converted with CollectionFilter.fromDto, and
                    // the group title is kept.
                    selectedFilters = FilterSelection(it.title, it.filters.map { CollectionFilter.fromDto(it) })
                }
                loadItems()
                showTitle()
            })
        } else {
            // With the collection already known, the helper's loadState is used instead of
            // loadItems.
            itemsHelper.loadState()
        }
    }

    override fun onViewDetached() {
        super.onViewDetached()
        itemsHelper.reset()
    }

    override fun onStop() {
        itemsHelper.resetRandomChannel()
    }

    //endregion

    //region CollectionDetailsPresenter2 implementation

    override fun onFilterClick(filter: CollectionFilter, transitedViews: List<View>) {
        when (filter) {
            is CollectionFilter.Quick -> {
                // A quick filter toggles. The view first shows the new selection over the old
                // items, then the reload replaces them through the callback.
                selectedFilters = selectedFilters.withFilter(filter.copy(isSelected = !filter.isSelected))
                pushItemsToView()
                loadItems()
            }
            is CollectionFilter.OptionsGroup -> {
                view?.showFilterDialog(filter, transitedViews)
                pushItemsToView()
            }
            is CollectionFilter.Clean -> {
                // Clearing only when some filter is selected avoids a reload that would return the
                // same items.
                if (selectedFilters.filters.any { it.isSelected }) {
                    selectedFilters = selectedFilters.cleared()
                    pushItemsToView()
                    loadItems()
                }
            }
        }
    }

    override fun onVisibleRangeChanged(first: Int, last: Int) {
        itemsHelper.loadChunk(first, last)
    }

    /** The list is near its end: the next chunk is requested. */
    override fun onNearEndReached() {
        itemsHelper.cancel()
    }

    //endregion
}
