/*
 * Builds a channels page from three child presenters: a filter, a channels list and an on-air
 * list, each bound to a view found on this page's view. Both lists load with the same
 * ChannelsParams, built from the current filters and the favorite id list. Nothing loads until the
 * favorites stream has delivered ids; until then, filter changes are only stored.
 */
package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toStreamTask
import com.talnemex.v3.contract.ChannelsPageView
import com.talnemex.v3.interactors.channels.GetChannelsInteractor
import com.talnemex.v3.interactors.channels.GetOnAirChannelsInteractor
import com.talnemex.v3.interactors.favorites.FavoriteIdsInteractor
import com.talnemex.v3.items.ContentFilters
import com.talnemex.v3.items.ContentType
import com.talnemex.v3.items.params.ChannelsParams

class ChannelsPagePresenter(predefinedFilter: ContentFilters) : MvpPresenter<ChannelsPageView>() {

    private val channelsPresenter = ItemsListPresenter()
            .bindChildWithFinder { channelsList }
    private val currentEpgPresenter = ItemsListPresenter()
            .bindChildWithFinder { onAirList }
    private val favoritesInteractor = FavoriteIdsInteractor()

    private var filters: ContentFilters = predefinedFilter
    /**
     * Stays null until the first favorites emission, which is what allows loading to start.
     */
    private var channelIds: List<String>? = null

    init {
        FilterPresenter(ContentType.CHANNELS, predefinedFilter) { filters ->
            applyFilters(filters)
        }.bindChildWithFinder { filter }
        // This first call only stores the filter, since channelIds is still null at construction.
        applyFilters(predefinedFilter)
    }

    fun getFilters(): ContentFilters = filters

    private fun applyFilters(filters: ContentFilters) {
        this.filters = filters
        loadChannels()
    }

    private fun loadChannels() {
        // The local copy lets the null check smart-cast the mutable field.
        val idsCopy = channelIds
        if (idsCopy != null) {
            val params = ChannelsParams(filters, idsCopy)
            channelsPresenter.loadItems(GetChannelsInteractor(), params)
            currentEpgPresenter.loadItems(GetOnAirChannelsInteractor(), params)
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // Reloads only when the emitted list differs from the stored one, so equal emissions,
        // including after a reattach with unchanged favorites, do not reload the lists.
        favoritesInteractor.toStreamTask { favorites ->
            if (favorites != channelIds) {
                channelIds = favorites
                loadChannels()
            }
        }.let { runWhenViewAttached(it) }
    }
}
