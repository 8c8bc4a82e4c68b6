/*
 * Pairs the collection's list state, wrapped with its offline flag, with the current filter
 * selection.
 */
package com.talnemex.v3.contract

import app.items.chunks.ItemsListState
import com.talnemex.features.filters.items.FilterSelection
import com.talnemex.v3.interactors.offline.MayOfflineState

/**
 * The collection items with the filters selected for them.
 */
data class CollectionDetailsState(
    val listState: MayOfflineState<ItemsListState<*>>,
    val filters: FilterSelection
) {
    companion object {
        /**
         * Starts with a loading list state, the offline-state flag false, and a default
         * FilterSelection.
         */
        fun initial() = CollectionDetailsState(
            MayOfflineState(false, ItemsListState.withLoading<Any>()),
            FilterSelection()
        )
    }
}
