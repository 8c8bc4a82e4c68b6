/*
 * Once the view attaches, subscribes to the favourite channel ids. Each time the emitted ids
 * differ from the last ones, the inherited loadItems reloads the list; an emission equal to the
 * previous one is ignored.
 */
package com.talnemex.v3.presenter

import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.entities.ChannelsFavoritesManager
import com.talnemex.v3.interactors.favorites.GetChannelsByIdsInteractor
import com.talnemex.v3.items.params.PaginatedByIdsParams

/** The user's favourite channels: the list is reloaded, by ids, whenever the favourites change. */
class FavoriteChannelsPresenter : ItemsListPresenter() {
    /**
     * Null until the first emission, so the first non-null list always triggers a load.
     */
    private var favoriteIds: List<String>? = null

    override fun onViewAttached() {
        super.onViewAttached()
        runWhenViewAttached(ChannelsFavoritesManager.observeFavorites().toTask(onNext = { ids ->
            if (ids != favoriteIds) {
                favoriteIds = ids
                loadItems(GetChannelsByIdsInteractor(), PaginatedByIdsParams(ids))
            }
        }))
    }
}
