/*
 * Shows one channel's details and changes its favorite status. On attach it subscribes to the
 * details stream for the channel id, caches each emitted item and renders it. The cached item
 * supplies the info id used when adding the channel to favorites.
 */
package com.talnemex.smartphone.screens.channelDetailsStub

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.entities.ChannelsFavoritesManager
import com.talnemex.v3.interactors.channels.ObserveChannelDetailsStubInteractor
import com.talnemex.v3.items.ChannelDetailsStubItem

class ChannelDetailsStubPresenter(
    private val channelId: String
) : MvpPresenter<ChannelDetailsRenderer>(), ChannelDetailsActions {

    private var stubItem: ChannelDetailsStubItem? = null
    private val interactor = ObserveChannelDetailsStubInteractor(channelId)

    override fun addToFavorites() {
        // Until the first item arrives, stubItem is null, so a null info id is passed.
        runWhenViewAttached(ChannelsFavoritesManager.addFavorite(channelId, stubItem?.info?.id).toTask())
    }

    override fun removeFromFavorites() {
        runWhenViewAttached(ChannelsFavoritesManager.removeFavorite(channelId).toTask())
    }

    override fun onViewAttached() {
        super.onViewAttached()

        runWhenViewAttached(interactor.toTask {
            stubItem = it
            currentView?.render(it)
        })
    }
}
