package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable

/**
 * A series as the player's details panel shows it.
 */
data class SeriesDetailsWithDownloads(
    val item: SeriesDetailsItem
) : Identifiable, PlayableContentProvider {
    override val id: String
        get() = item.id

    val vodInfo: BaseVodInfo
        get() = item.info

    val voteItem: VoteItem?
        get() = item.vote

    val favorite: Boolean?
        get() = item.favorite

    val seasons: List<SeasonItem>
        get() = item.seasons

    val selectedEpisodeId: String?
        get() = item.selectedEpisodeId

    /** Season tabs are shown only for a series split into several seasons. */
    val isSeasonsVisible: Boolean
        get() = item.showSeasonHeaders && item.seasons.size > 1

    /** The episode after the selected one, across seasons in order; null after the last one. */
    val nextEpisode: HasContentIdentity?
        get() {
            val episodes = item.seasons.flatMap { it.episodes }
            val index = episodes.indexOfFirst { it.id == item.selectedEpisodeId }
            return if (index < 0) null else episodes.getOrNull(index + 1)
        }

    /** The selected episode's playback details, else the first episode's: the series is watched and bought through them. */
    override val playableInfo: PlayableContentInfo?
        get() = item.seasons.flatMap { it.episodes }.let { all -> all.find { it.id == item.selectedEpisodeId } ?: all.firstOrNull() }?.playableInfo

    val isAvailable: Boolean
        get() = item.seasons.any { it.episodes.any { entry -> entry.episode.isDownloadable() } }

    companion object {
        fun from(item: SeriesDetailsItem) = SeriesDetailsWithDownloads(item)
    }
}
