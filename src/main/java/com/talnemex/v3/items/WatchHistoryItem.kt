package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable
import java.util.Date

/**
 * An entry of the watch history: a movie or an episode, how much was watched and when.
 */
sealed class WatchHistoryItem : Identifiable {
    abstract val progressPercents: Int
    abstract val updatedAt: Date?

    val date: Date?
        get() = updatedAt

    data class Movie(
        override val id: String,
        val item: ShortMoviePreviewItem,
        override val progressPercents: Int,
        override val updatedAt: Date?
    ) : WatchHistoryItem()

    data class Episode(
        override val id: String,
        val item: ShortEpisodeItem,
        override val updatedAt: Date?,
        override val progressPercents: Int
    ) : WatchHistoryItem()
}
