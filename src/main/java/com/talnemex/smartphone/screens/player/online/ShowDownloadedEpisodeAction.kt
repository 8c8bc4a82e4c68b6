/*
 * A view action that opens a downloaded episode's content, passing both its content identity and
 * the episode to navigation.
 */
package com.talnemex.smartphone.screens.player.online

import com.talnemex.smartphone.screens.downloads.series.DownloadsEpisode

internal class ShowDownloadedEpisodeAction(
        private val downloadsEpisode: DownloadsEpisode
) : (OnlinePlayerView) -> Unit {
    override fun invoke(view: OnlinePlayerView) {
        view.navigation.showContent(downloadsEpisode.contentIdentity,
                episode = downloadsEpisode.episode)
    }
}
