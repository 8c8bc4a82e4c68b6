package com.talnemex.utils

import com.talnemex.v3.items.SearchResultSegmentItem
import com.talnemex.v3.navigation.Router

/**
 * Sends each segment type to its own router screen.
 */
internal class SearchSegmentClick(private val router: Router) : (SearchResultSegmentItem) -> Unit {
    override fun invoke(item: SearchResultSegmentItem) {
        // Types not listed here fall into the empty branch, so clicking them does nothing.
        when (item.type) {
            // Channels open by id alone. The other listed types also pass their title and image.
            SearchResultSegmentItem.Type.CHANNELS -> router.showChannelsSearch(item.id)
            SearchResultSegmentItem.Type.MOVIES -> router.showMoviesSearch(item.id)
            SearchResultSegmentItem.Type.EVENTS -> router.showEventsSearch(item.id)
            SearchResultSegmentItem.Type.SERIES -> router.showSeriesSearch(item.id)
            SearchResultSegmentItem.Type.AUDIOSHOWS -> router.showAudioShowsSearch(item.id)
            else -> {
            }
        }
    }
}
