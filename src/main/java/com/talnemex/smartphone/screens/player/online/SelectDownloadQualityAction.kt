/*
 * Callback for a chosen download quality: it saves the quality as the preference, resumes playback
 * and then starts the movie download.
 */
package com.talnemex.smartphone.screens.player.online

import com.talnemex.smartphone.features.downloads.DownloadQuality
import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.smartphone.features.downloads.preferences.DownloadQualityPreference
import com.talnemex.v3.items.MovieDetailsItem

internal class SelectDownloadQualityAction(
        private val view: OnlinePlayerView,
        private val presenter: OnlinePlayerScreenPresenter,
        private val item: MovieDetailsItem
) : (DownloadQuality) -> Unit {
    // Stores the chosen quality, then starts the movie download
    override fun invoke(quality: DownloadQuality) {
        DownloadQualityPreference.instance.value = quality
        view.resumePlayback()
        // The suspending download call runs in a coroutine launched in the presenter's scope,
        // because invoke itself cannot suspend.
        presenter.launchInScope {
            DownloadsManager.instance.queueOrStartMovieDownload(item)
        }
    }
}
