/*
 * Builds the season block of the downloads screen from a SeasonItem, turning each episode into a
 * DownloadsEpisode and attaching the matching download record when one exists.
 */
package com.talnemex.smartphone.screens.downloads.series

import com.talnemex.difflist.Identifiable
import com.talnemex.smartphone.features.downloads.DownloadItem
import com.talnemex.v3.items.SeasonItem

data class DownloadsSeason(override val id: String,
                           val number: Int,
                           val episodes: List<DownloadsEpisode>,
                           val hasEpisodesToDownload: Boolean): Identifiable {
    companion object {
        /**
         * availableList is keyed by episode id. When it is null or has no entry for an id, that
         * episode gets null download info and so counts as still downloadable. Watched progress
         * comes from each season episode.
         */
        fun create(item: SeasonItem, availableList: Map<String, DownloadItem.EpisodeItem>? = null): DownloadsSeason {
            val episodes = item.episodes.map { episode ->
                DownloadsEpisode(episode.episode,
                        episode.playableInfo,
                        episode.progress,
                        availableList?.get(episode.id)?.info)
            }
            return DownloadsSeason(
                    item.id,
                    item.number,
                    episodes,
                    // an episode without download info can still be downloaded
                    episodes.any { it.downloadInfo == null })
        }
    }
}
