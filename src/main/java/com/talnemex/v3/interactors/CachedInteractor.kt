/*
 * Wraps a LastLoadedItemCache as an observable use case. A cached value is emitted at once as
 * Loaded. On a miss the stream first emits Loading, then Loaded once cache.get finishes.
 */
package com.talnemex.v3.interactors

import com.talnemex.cache.LastLoadedItemCache
import com.talnemex.mvp.usecase.ObservableUseCase
import rx.Observable

class CachedInteractor<TItem, TParams>(cache: LastLoadedItemCache<TItem, in TParams>) :
    ObservableUseCase<CachedInteractor.LoadResult<TItem>, TParams> {
    sealed class LoadResult<out T> {
        class Loaded<T>(val item: T) : LoadResult<T>()
        class Loading<T> : LoadResult<T>()
    }

    /**
     * The cast drops the in-projection from the constructor parameter, so the cache's parameter
     * type can be used directly.
     */
    private val cache = cache as LastLoadedItemCache<TItem, TParams>


    override fun interact(params: TParams): Observable<LoadResult<TItem>> {
        // If getIfCached returns null, the elvis operator falls through to a real load. Only that
        // path starts with Loading, so subscribers must not expect a Loading event on a cache hit.
        return cache.getIfCached(params)?.map<LoadResult<TItem>> { LoadResult.Loaded(it) }?.toObservable()
            ?: cache.get(params)
                .map<LoadResult<TItem>> { LoadResult.Loaded(it) }
                .toObservable()
                .startWith(LoadResult.Loading())
    }
}
