/*
 * Builds the TV guide page from a filter child and a guide child. While the view is attached, it
 * observes the user's favorite channel ids. Each time the list differs from the last one, it
 * reloads the guide. A filter change also triggers a reload. Each reload gives the guide a new
 * paging interactor made from the current filters and the stored ids.
 */
package com.talnemex.v3.presenter

import app.items.requests.PagedItemsLoader
import com.talnemex.v3.contract.FilterAndGuideContract
import com.talnemex.analytics.AnalyticsTracker
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toObservingTask
import com.talnemex.v3.interactors.channels.GetChannelsInteractor
import com.talnemex.v3.interactors.favorites.FavoriteIdsInteractor
import com.talnemex.v3.interactors.paging.UpdatingItemsStateInteractor
import com.talnemex.v3.items.ContentFilters
import com.talnemex.v3.items.ContentType
import com.talnemex.v3.items.params.ChannelsParams

class TvGuidePagePresenter(predefinedFilters: ContentFilters) : MvpPresenter<FilterAndGuideContract>() {
    private val tvGuidePresenter = bindChild(TvGuidePresenter()) { guideView }
    private val favoritesInteractor = FavoriteIdsInteractor()
    /**
     * Stays null until favorites first emit. Until then, reloadChannels does nothing, even when
     * filters change.
     */
    private var channelIds: List<String>? = null
    val filterPresenter = bindChild(
            FilterPresenter(
                    ContentType.CHANNELS,
                    predefinedFilters,
                    { reloadChannels() })
    ) { filterView }

    /**
     * Replaces the guide's interactor on every call. Paging then starts again from the first chunk
     * with the current filters and ids.
     */
    private fun reloadChannels() {
        channelIds?.also {
            tvGuidePresenter.setInteractor(UpdatingItemsStateInteractor(PagedItemsLoader(
                    loadItemsInteractor = GetChannelsInteractor(),
                    firstChunkParams = ChannelsParams(filterPresenter.filters, it)
            )))
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()
        AnalyticsTracker.trackTvGuide()
        runWhenViewAttached(favoritesInteractor.toObservingTask {
            // Lists are compared by content, so an emission equal to the current ids does not
            // cause a reload.
            if (channelIds != it) {
                channelIds = it
                reloadChannels()
            }
        })
    }
}
