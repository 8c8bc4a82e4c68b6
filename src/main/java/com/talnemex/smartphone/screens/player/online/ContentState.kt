/*
 * Models what the online player holds as one sealed hierarchy: two payload-free states, Idle and
 * Closed, loading by content identity, or one of six kinds of loaded details. Each case passes its
 * payload up as value, typed by T, so code can read the payload without matching on the case,
 * while a when over the cases stays exhaustive.
 */
package com.talnemex.smartphone.screens.player.online

import com.talnemex.v3.items.ChannelDetailsItem
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.DownloadState
import com.talnemex.v3.items.EventDetailsItem
import com.talnemex.v3.items.MatchDetailsItem
import com.talnemex.v3.items.MovieDetailsItem
import com.talnemex.v3.items.NewsDetailsItem
import com.talnemex.v3.items.SeriesDetailsWithDownloads

sealed class PlayerContent<T>(val value: T) {
    object Idle : PlayerContent<Unit>(Unit)
    object Closed : PlayerContent<Unit>(Unit)
    data class Loading(val identity: ContentIdentity) : PlayerContent<ContentIdentity>(identity)
    /**
     * A movie built without a download state gets a fresh DownloadState().
     */
    data class Movie(
        val item: MovieDetailsItem,
        val downloadState: DownloadState = DownloadState()
    ) : PlayerContent<MovieDetailsItem>(item)

    data class Series(val item: SeriesDetailsWithDownloads) :
        PlayerContent<SeriesDetailsWithDownloads>(item)

    data class Event(val item: EventDetailsItem) : PlayerContent<EventDetailsItem>(item)
    data class Channel(val item: ChannelDetailsItem) : PlayerContent<ChannelDetailsItem>(item)
    data class Match(val item: MatchDetailsItem) : PlayerContent<MatchDetailsItem>(item)
    data class News(val item: NewsDetailsItem) : PlayerContent<NewsDetailsItem>(item)
}
