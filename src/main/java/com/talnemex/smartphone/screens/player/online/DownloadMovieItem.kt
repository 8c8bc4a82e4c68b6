/*
 * Passes the whole movie item to DownloadsManager to queue or start its download.
 */
package com.talnemex.smartphone.screens.player.online

import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.v3.items.MovieDetailsItem

internal suspend fun downloadMovieItem(item: MovieDetailsItem) {
    DownloadsManager.instance.queueOrStartMovieDownload(item)
}
