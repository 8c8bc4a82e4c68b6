package com.talnemex.smartphone.screens.player.online

import com.talnemex.v3.items.ChannelDetailsItem
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.DownloadState
import com.talnemex.v3.items.EventDetailsItem
import com.talnemex.v3.items.MatchDetailsItem
import com.talnemex.v3.items.MovieDetailsItem
import com.talnemex.v3.items.NewsDetailsItem
import com.talnemex.v3.items.SeriesDetailsWithDownloads

/**
 * value holds each state's payload; Idle and Closed carry Unit because they have no content.
 */
sealed class ContentState<T>(val value: T) {
    object Idle : ContentState<Unit>(Unit)
    object Closed : ContentState<Unit>(Unit)
    /**
     * Carries only the identity of the requested content.
     */
    data class Loading(val identity: ContentIdentity) : ContentState<ContentIdentity>(identity)
    /**
     * A movie built without a download state starts with a default DownloadState().
     */
    data class Movie(
        val item: MovieDetailsItem,
        val downloadState: DownloadState = DownloadState()
    ) : ContentState<MovieDetailsItem>(item)

    data class Series(val item: SeriesDetailsWithDownloads) :
        ContentState<SeriesDetailsWithDownloads>(item)

    data class Event(val item: EventDetailsItem) : ContentState<EventDetailsItem>(item)
    data class Channel(val item: ChannelDetailsItem) : ContentState<ChannelDetailsItem>(item)
    data class Match(val item: MatchDetailsItem) : ContentState<MatchDetailsItem>(item)
    data class News(val item: NewsDetailsItem) : ContentState<NewsDetailsItem>(item)
}
