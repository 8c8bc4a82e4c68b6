/*
 * Extends the expiry of this movie's download; when DownloadsManager has no item for the id,
 * nothing happens.
 */
package com.talnemex.smartphone.screens.player.online

import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.v3.items.MovieDetailsItem

internal suspend fun MovieDetailsItem.renewMovieDownload() {
    DownloadsManager.instance.getItem(id)?.let {
        DownloadsManager.instance.refreshExpirationTimeForItem(it)
    }
}
