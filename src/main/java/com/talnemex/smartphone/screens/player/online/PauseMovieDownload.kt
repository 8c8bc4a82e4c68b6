/*
 * Pauses a movie's download by passing its id to the shared DownloadsManager instance.
 */
package com.talnemex.smartphone.screens.player.online

import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.v3.items.MovieDetailsItem

internal suspend fun pauseMovieDownload(item: MovieDetailsItem) {
    DownloadsManager.instance.pauseDownload(item.id)
}
