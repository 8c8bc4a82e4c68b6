/*
 * Asks the shared DownloadsManager to resume the download stored under this movie's id.
 */
package com.talnemex.smartphone.screens.player.online

import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.v3.items.MovieDetailsItem

internal suspend fun MovieDetailsItem.resumeMovieDownload() {
    DownloadsManager.instance.resumeDownload(id)
}
