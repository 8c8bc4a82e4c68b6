/*
 * Loads an item once and then replays it: the first call emits a loading state followed by the
 * loaded content, and later calls emit only the cached content. A non-null initialItem fills the
 * cache up front, so no load or loading state happens.
 */
package com.talnemex.v3.interactors

import com.talnemex.mvp.usecase.ObservableUseCase
import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.mvp.usecase.SingleUseCase
import com.talnemex.v3.items.ContentState
import rx.Observable

class CachedLoadInteractor<TItem>(
    private val loadStateInteractor: SingleUseCase<TItem, in RxUseCases>,
    private val initialItem: TItem? = null
) : ObservableUseCase<ContentState<TItem>, RxUseCases> {

    private val loadingState = ContentState.Loading<TItem>()

    private var loaded: ContentState<TItem>? = initialItem?.let { ContentState.Content(it) }

    private fun storeLoaded(it: TItem) = ContentState.Content(it).also { content ->
        loaded = content
    }

    /**
     * The cache is checked when interact is called, not on subscription, so an Observable built
     * before a load finishes will load again; startWith puts Loading ahead of the result.
     */
    override fun interact(params: RxUseCases) = loaded?.let { Observable.just(it) }
        ?: loadStateInteractor.interact(params)
            .toObservable()
            .map<ContentState<TItem>> { storeLoaded(it) }
            .startWith(loadingState)
}
