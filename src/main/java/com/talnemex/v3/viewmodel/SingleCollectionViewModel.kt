/*
 * Backs a screen for one collection. It reads the collection item and a subpage flag from the
 * Bundle, then merges an optional banner stream with the paged item-state stream into one State,
 * which it publishes on the main thread. Each filter change replaces the held FilterSelection and
 * rebuilds the whole subscription, so item state is requested again with the new filtering params.
 * Scroll and load-more calls drive the chunk loader, whose state comes back through that same
 * combined stream.
 */
package com.talnemex.v3.viewmodel

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.items.loader.ItemsChunksLoader
import com.talnemex.features.filters.dto.FilterOption
import com.talnemex.features.filters.items.CollectionFilter
import com.talnemex.features.filters.items.FilterSelection
import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.kotlin.extensions.rx.subscribeBy
import com.talnemex.mvvm.fields.EventField
import com.talnemex.mvvm.fields.LiveField
import com.talnemex.v3.interactors.banners.BannersInteractor
import com.talnemex.v3.interactors.collections.GetCollectionItemsInteractor
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.items.ShortBannerItem
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class SingleCollectionViewModel(bundle: Bundle?) : ViewModel() {

    private val isNavigationSubpage: Boolean = bundle?.getBoolean("is_navigation_subpage") ?: false
    /**
     * Throws if the bundle is null or "item" is not a PageItem.SingleCollection, so the view model
     * cannot exist without its collection.
     */
    val collection = bundle?.getSerializable("item") as? PageItem.SingleCollection
        ?: throw IllegalStateException("SingleCollection item required.")
    /**
     * The handler body is empty, so a failure in a scroll job is dropped and that job just ends.
     */
    private val exceptionHandler: CoroutineExceptionHandler = object : AbstractCoroutineContextElement(
        CoroutineExceptionHandler
    ), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // Scroll loading errors are ignored
        }
    }

    private var scrollJob: Job? = null
    val state = LiveField(State.loading(), false)
    val optionsEvent = EventField<Pair<CollectionFilter.OptionsGroup, View?>>()

    /**
     * Stays null when the collection has no filtersBlock, and then both filter handlers return
     * early. The combine lambda reads it on whatever thread emits.
     */
    @Volatile
    private var filters: FilterSelection? = collection.filtersBlock?.let { FilterSelection(filters = it.filters) }
    private val bannersLoader: BannersInteractor? = collection.bannersBlock?.let { BannersInteractor() }
    private val itemsInteractor = ItemsChunksLoader()
    private val collectionItemsInteractor = GetCollectionItemsInteractor()
    private var subscription: Subscription? = null

    init {
        subscribeAllData()
    }

    private fun subscribeAllData() {
        // Drops the previous combined stream first, so only one stream ever writes to state.
        subscription?.unsubscribe()
        // combineLatest waits until both sources have emitted once. For that reason a missing
        // banner source becomes a single null emission rather than an empty stream.
        subscription = Observable.combineLatest(
            observeBanners(),
            observeCollection()
        ) { banners, collectionState ->
            val isOffline = collectionState.isOffline
            val isLoading = collectionState.state.isLoading

            // Filters are read from the field at emission time, not carried in the stream.
            val filters = filters?.filters
            val collection = collectionState.state.items

            State(isLoading, isOffline, banners, filters, collection)
        }.observeOn(AndroidSchedulers.mainThread()).subscribeBy {
            state.value = it
        }
    }

    private fun observeBanners() = bannersLoader?.let { loader ->
        collection.bannersBlock?.let {
            loader.interact(it.pageId).toObservable()
        }
    } ?: Observable.just(null)

    /**
     * Copies the collection's own loading params and replaces only the filtering. With no filters
     * the filtering is empty.
     */
    private fun observeCollection() = collection.collectionBlock.collection.itemsLoadingParams.copy(
        filtering = filters?.toParams().orEmpty()
    ).let { params ->
        itemsInteractor.observeState(collectionItemsInteractor, params)
    }

    override fun onCleared() {
        scrollJob?.cancel()
        itemsInteractor.clear()
        subscription?.unsubscribe()
        super.onCleared()
    }

    fun collectionScroll(firstIndex: Int, lastIndex: Int) {
        // Cancelling the earlier job means only the latest visible range is handled.
        scrollJob?.cancel()
        scrollJob = viewModelScope.launch(exceptionHandler) {
            withContext(Dispatchers.IO) {
                itemsInteractor.onScroll(firstIndex, lastIndex)?.await()
            }
        }
    }

    fun loadMoreIfNeeded() {
        // Skips the call while a load is in progress, so only one loadMore runs at a time.
        if (!state.value.isLoading) {
            itemsInteractor.loadMore()
        }
    }

    fun onFilterChanged(filter: CollectionFilter, transited: List<View>) {
        val currentFilters = filters ?: return
        when (filter) {
            is CollectionFilter.Quick -> {
                // Flips the tapped quick filter, so a selected one becomes unselected and the
                // reverse.
                filters = currentFilters.withFilter(filter.copy(isSelected = !filter.isSelected))
                subscribeAllData()
            }
            is CollectionFilter.OptionsGroup -> {
                // Selection does not change here. The event carries the group and the first
                // transition view, or null; the chosen options arrive later through applyOptions.
                optionsEvent.setValue(filter to transited.firstOrNull())
            }
            is CollectionFilter.Clean -> {
                // Clearing when nothing is selected would restart loading for no change.
                if (currentFilters.filters.any { it.isSelected }) {
                    filters = currentFilters.cleared()
                    subscribeAllData()
                }
            }
        }
    }

    fun applyOptions(filter: CollectionFilter.OptionsGroup, newOptions: Set<FilterOption>) {
        val currentFilters = filters ?: return
        // An equal option set leaves the filters and the stream untouched.
        if (filter.selectedOptions != newOptions) {
            filters = currentFilters.withFilter(filter.copy(selectedOptions = newOptions))
            subscribeAllData()
        }
    }

    data class State(
        val isLoading: Boolean,
        val isOffline: Boolean,
        val banners: List<ShortBannerItem>?,
        val filters: List<CollectionFilter>?,
        val collection: List<Any>
    ) {
        companion object {
            /**
             * Initial value: loading, online, no banners or filters, no items.
             */
            fun loading() = State(true, false, null, null, emptyList())
        }
    }
}
