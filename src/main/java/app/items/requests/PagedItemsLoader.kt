/*
 * Pages items into list states: execute emits the last known state, then for each accepted params
 * emits that state marked loading and, once the interactor answers, the merged items with
 * isLoading false. Params come from the first-chunk params and from requestNextChunk, which pushes
 * the loaded chunk's next params; switchMap drops an unfinished load when new params pass.
 * loadedChunk and lastState are shared by all subscriptions.
 */
package app.items.requests

import app.items.chunks.ItemsChunk
import app.items.chunks.ItemsListState
import app.items.interactors.NextChunkRequester
import com.talnemex.mvp.usecase.ObservableUseCase
import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.mvp.usecase.SingleUseCase
import rx.Observable
import rx.subjects.PublishSubject

class PagedItemsLoader<TParams : Any, TItem>(
    private val loadItemsInteractor: SingleUseCase<ItemsChunk<TParams, TItem>, in TParams>,
    private val firstChunkParams: TParams
) : ObservableUseCase<ItemsListState<TItem>, RxUseCases>, NextChunkRequester {
    private val loadNextSubject = PublishSubject.create<TParams>()
    private var lastState = ItemsListState.withLoading<TItem>()
    private var loadedChunk = ItemsChunk(emptyList<TItem>(), firstChunkParams)

    private fun observeParamsToLoad(): Observable<TParams> =
        loadNextSubject
            .onBackpressureLatest()
            .startWith(firstChunkParams)
            .filter { isNextChunkParams(it) }
            .distinctUntilChanged()

    /**
     * Only params equal to the loaded chunk's next params pass, so stale requests load nothing;
     * distinctUntilChanged also drops a repeat in a row.
     */
    private fun isNextChunkParams(params: TParams) = params == loadedChunk.nextChunkParams

    private fun loadItemsFor(paramsToLoad: TParams) =
        loadItemsInteractor
            .execute(paramsToLoad)
            .toObservable()
            .map { combineChunk(it) }
            .startWith(lastState.copy(isLoading = true))

    private fun combineChunk(next: ItemsChunk<TParams, TItem>): ItemsListState<TItem> {
        loadedChunk = ItemsChunk.merge(loadedChunk, next)
        return ItemsListState(items = loadedChunk.items, isLoading = false)
    }

    override fun requestNextChunk() {
        loadedChunk.nextChunkParams?.let { loadNextSubject.onNext(it) }
    }

    override fun execute(params: RxUseCases): Observable<ItemsListState<TItem>> =
        observeParamsToLoad()
            .switchMap { loadItemsFor(it) }
            .startWith(lastState)
            .doOnNext { lastState = it }
}
