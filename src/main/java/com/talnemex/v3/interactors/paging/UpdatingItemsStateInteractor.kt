/*
 * Wraps a stream of item list states. States that are still loading pass straight through. For
 * other states, the items are run through ItemStateCombiner, and segments left with no items are
 * removed. It also passes next-chunk requests on to the wrapped interactor when that interactor
 * supports them.
 */
package com.talnemex.v3.interactors.paging

import app.items.chunks.ItemsListState
import app.items.interactors.LoadStateMarker
import app.items.interactors.NextChunkRequester
import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.mvp.usecase.ObservableUseCase
import com.talnemex.v3.entities.ItemStateCombiner
import com.talnemex.v3.items.SegmentItem
import rx.Observable

class UpdatingItemsStateInteractor<TItem : Any>(
    private val itemsListStateInteractor: ObservableUseCase<ItemsListState<TItem>, RxUseCases>,
    private val itemsUpdater: ItemStateCombiner = ItemStateCombiner()
) : ObservableUseCase<ItemsListState<TItem>, RxUseCases>, NextChunkRequester, LoadStateMarker {
    /**
     * A safe cast that gives null when the wrapped interactor is not a NextChunkRequester, in
     * which case requestNextChunk does nothing.
     */
    private val segmentStateInteractor = itemsListStateInteractor as? NextChunkRequester

    private val segmentStateInteractorAware = itemsListStateInteractor as? LoadStateMarker

    /**
     * The copy keeps every field of the original state and replaces only the items.
     */
    private fun ItemsListState<TItem>.withNonEmptyItems(items: List<TItem>) = copy(
        items = items.filter { it.isSegmentWithItems() }
    )

    override fun requestNextChunk() {
        segmentStateInteractor?.requestNextChunk()
    }

    /**
     * A newer state from the wrapped stream cancels the item update still running for the previous
     * state.
     */
    override fun execute(params: RxUseCases): Observable<ItemsListState<TItem>> = itemsListStateInteractor
        .execute(params)
        .switchMap { state -> state.switchToUpdatedState() }

    private fun ItemsListState<TItem>.switchToUpdatedState(): Observable<ItemsListState<TItem>> {
        // Loading states skip the updater and are emitted as they are.
        return if (isLoading) {
            Observable.just(this)
        } else {
            itemsUpdater
                .updateItems(items)
                .map { updatedState -> withNonEmptyItems(updatedState) }
        }
    }

    // Drops only segments that have no items
    private fun TItem.isSegmentWithItems(): Boolean = this !is SegmentItem || items.isNotEmpty()
}
