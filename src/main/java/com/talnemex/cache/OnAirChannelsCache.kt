/*
 * Loads the on-air channel list for a list of favorite channel ids. It keeps the last interactor
 * together with the ids it was made for.
 */
package com.talnemex.cache

import com.talnemex.v3.interactors.channels.GetOnAirChannelsInteractor
import com.talnemex.v3.items.OnAirChannelItem
import com.talnemex.v3.items.params.ChannelsParams
import rx.Single

object OnAirChannelsCache : LastLoadedItemCache<List<OnAirChannelItem>, List<String>>() {
    private var interactor: GetOnAirChannelsInteractor? = null
    private var favoriteIds: List<String>? = null

    override fun loadItem(favoriteIds: List<String>): Single<List<OnAirChannelItem>> {
        // The interactor is reused only while the favorite ids stay the same
        return ((if (this.favoriteIds == favoriteIds) interactor else null)
            ?: GetOnAirChannelsInteractor()).also {
            // Ids are compared by list equality, so the same ids in a different order count as a
            // change and replace the interactor.
            this.favoriteIds = favoriteIds
            this.interactor = it
        }.interact(ChannelsParams(null, favoriteIds, true, null, true)).map { it.items }
    }
}
