/*
 * Turns the current profile's favorite ids into a live list of loaded items. A change of profile
 * id clears the cache, then switches to that profile's favorites stream. For each new id list, the
 * cached list is replayed if the ids are equal; otherwise the items are loaded, first re-emitting
 * the previous list if one exists. Loaded items are sorted into id order and cached together with
 * the ids they were loaded for.
 */
package com.talnemex.v3.interactors.favorites

import app.items.interactors.ChunkLoadInteractor
import com.talnemex.cache.ProfileCache
import com.talnemex.difflist.Identifiable
import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.mvp.usecase.ObservableUseCase
import com.talnemex.v3.entities.FavoritesManager
import com.talnemex.v3.items.params.PaginatedByIdsParams
import rx.Observable

class FavoritesItemsInteractor<T : Identifiable>(
    private val favoritesManager: FavoritesManager,
    private val getItemsByIds: ChunkLoadInteractor<PaginatedByIdsParams, T>
) : ObservableUseCase<List<T>, RxUseCases> {

    /**
     * The cache fields live on the instance, so they are shared by every subscription to interact.
     */
    private var lastProfileId: String? = null
    private var cachedItems: List<T>? = null
    private var cachedForIds: List<String>? = null

    override fun interact(params: RxUseCases): Observable<List<T>> =
        ProfileCache.currentProfileChanges()
            .map { it?.id }
            .distinctUntilChanged()
            .switchMap { profileId ->
                if (lastProfileId != profileId) {
                    lastProfileId = profileId
                    cachedItems = null
                    cachedForIds = null
                }

                favoritesManager
                    .observeFavorites()
                    .switchMap(::getCachedOrLoadItemsByIds)
            }

    private fun getCachedOrLoadItemsByIds(ids: List<String>): Observable<List<T>> =
        getCachedIfUnchanged(ids) ?: loadItemsByIds(ids).run {
            // When there is a cached list, it is emitted at once and the freshly loaded list
            // follows.
            cachedItems?.let { startWith(it) } ?: this
        }

    private fun getCachedIfUnchanged(ids: List<String>): Observable<List<T>>? =
        if (ids == cachedForIds) Observable.just(cachedItems) else null

    private fun loadItemsByIds(ids: List<String>): Observable<List<T>> = getItemsByIds
        .interact(PaginatedByIdsParams(ids))
        .toObservable()
        .map { chunk ->
            //preserve order
            val idsMap = ids.withIndex().associate { it.value to it.index }
            // Items whose id is not in the request sort last; with ids [b, a], a chunk [a, b]
            // becomes [b, a].
            chunk.items.sortedBy { idsMap[it.id] ?: idsMap.size }
        }
        .doOnNext {
            cachedItems = it
            cachedForIds = ids
        }
}
