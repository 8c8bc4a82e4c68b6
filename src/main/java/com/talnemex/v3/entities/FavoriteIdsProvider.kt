/*
 * Streams favorite ids only when a list holds an item of a supported class, either directly or
 * inside a CollectionWithItems; otherwise it emits one empty set and never touches the manager.
 */
package com.talnemex.v3.entities

import com.talnemex.v3.items.CollectionWithItems
import rx.Observable
import kotlin.reflect.KClass

class FavoriteIdsProvider(
    private val manager: FavoritesManager,
    supportedItems: Set<KClass<*>>
) {

    private val supportedTypes = supportedItems

    /**
     * Holds the latest set from the manager, shared by all subscriptions and replayed first to
     * each new one.
     */
    private var lastFavorites: Set<String> = emptySet()

    // True if any nested collection holds an item of a supported type
    private fun containsSupportedFavorites(list: List<Any>): Boolean =
        list
            .filterIsInstance<CollectionWithItems>()
            .takeIf { it.isNotEmpty() }
            ?.any { it.items.any { item -> item::class in supportedTypes } } == true

    private fun containsSupportedItems(list: List<Any>): Boolean =
        list.any { it::class in supportedTypes } || containsSupportedFavorites(list)

    fun observeFavoriteIds(forItems: List<Any>): Observable<Set<String>> =
        if (containsSupportedItems(forItems)) {
            manager.observeFavorites().map { it.toSet() }.doOnNext { lastFavorites = it }
                .startWith(lastFavorites)
        } else {
            Observable.just(emptySet())
        }
}
