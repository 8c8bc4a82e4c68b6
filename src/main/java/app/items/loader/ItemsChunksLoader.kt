package app.items.loader

import app.items.chunks.ItemsListState
import app.items.interactors.ChunkLoadInteractor
import app.items.requests.PagedItemsLoader
import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.v3.interactors.offline.MayOfflineState
import com.talnemex.v3.interactors.paging.UpdatingItemsStateInteractor
import rx.Observable
import rx.Single
import rx.android.schedulers.AndroidSchedulers

/**
 * Loads a list chunk by chunk through a [PagedItemsLoader]: the first chunk on subscription, the
 * next one on [loadMore] or when [onScroll] comes near the end; the items are kept filled with what
 * is on air and the favourites. A failed load leaves the items loaded so far, marked as possibly offline.
 */
class ItemsChunksLoader {
    private var loader: PagedItemsLoader<*, *>? = null
    private var loadedCount = 0
    private var isLoading = false

    fun <TParams : Any, TItem : Any> observeState(
        interactor: ChunkLoadInteractor<TParams, TItem>,
        firstChunkParams: TParams
    ): Observable<MayOfflineState<ItemsListState<TItem>>> {
        val paged = PagedItemsLoader<TParams, TItem>(interactor, firstChunkParams)
        loader = paged
        var lastItems = emptyList<TItem>()
        return UpdatingItemsStateInteractor(paged).execute(RxUseCases())
            .doOnNext {
                lastItems = it.items
                loadedCount = it.items.size
                isLoading = it.isLoading
            }
            .map { MayOfflineState(false, it) }
            .onErrorReturn {
                isLoading = false
                MayOfflineState(true, ItemsListState(lastItems, false))
            }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /** Asks for the next chunk; nothing happens when all is loaded or a load is running. */
    fun loadMore() {
        if (!isLoading) {
            loader?.requestNextChunk()
        }
    }

    /**
     * The load to run when the visible range [firstIndex]..[lastIndex] comes within
     * [PRELOAD_DISTANCE] items of the end, null when none is needed.
     */
    fun onScroll(firstIndex: Int, lastIndex: Int): Single<Unit>? =
        if (loader != null && lastIndex >= loadedCount - PRELOAD_DISTANCE) {
            Single.fromCallable { loadMore() }
        } else {
            null
        }

    /** Forgets the list; the next [observeState] starts from the first chunk. */
    fun clear() {
        loader = null
        loadedCount = 0
        isLoading = false
    }

    private companion object {
        const val PRELOAD_DISTANCE = 5
    }
}
