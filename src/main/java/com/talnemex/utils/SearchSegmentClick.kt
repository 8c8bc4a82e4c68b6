/*
 * Routes a search result segment's more-click to the search screen for that segment's type, always
 * passing the segment's query.
 */
package com.talnemex.utils

import com.talnemex.v3.items.SearchResultSegmentItem
import com.talnemex.v3.navigation.Router

internal class SearchSegmentClick(private val router: Router) : (SearchResultSegmentItem) -> Unit {
    override fun invoke(item: SearchResultSegmentItem) {
        // A type not matched by the five branches below falls into the empty else branch, so the
        // click does nothing.
        when (item.type) {
            // Channels open by the query alone; the other listed types also pass the date range.
            SearchResultSegmentItem.Type.CHANNELS -> router.showChannelsSearch(item.query)
            // For example, a MOVIES segment calls showMoviesSearch with its query, start date and
            // end date.
            SearchResultSegmentItem.Type.MOVIES -> router.showMoviesSearch(item.query, item.startDate, item.endDate)
            SearchResultSegmentItem.Type.EVENTS -> router.showEventsSearch(item.query, item.startDate, item.endDate)
            SearchResultSegmentItem.Type.SERIES -> router.showSeriesSearch(item.query, item.startDate, item.endDate)
            SearchResultSegmentItem.Type.AUDIOSHOWS -> router.showAudioShowsSearch(item.query, item.startDate, item.endDate)
            else -> {
            }
        }
    }
}
