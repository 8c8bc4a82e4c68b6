/*
 * Maps a series from its DTO and tracks the selected episode, which changes only through copies of
 * the item.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable
import com.talnemex.v3.dto.SeriesDetailsDto

/**
 * A series with its details and seasons; selectedEpisodeId is the episode to play or show.
 */
data class SeriesDetailsItem(
    override val id: String,
    val info: BaseVodInfo,
    val seasons: List<SeasonItem>,
    val showSeasonHeaders: Boolean,
    val selectedEpisodeId: String? = null,
    val favorite: Boolean? = null,
    val vote: VoteItem? = null
) : Identifiable {

    /**
     * Searches the episodes of every season; an empty series gives false.
     */
    fun hasEpisode(episodeId: String): Boolean = seasons.any { season -> season.episodes.any { it.id == episodeId } }

    fun copyWithSelectedEpisode(episodeId: String?) = copy(selectedEpisodeId = episodeId)

    fun withEpisode(episodeId: String) = copyWithSelectedEpisode(episodeId)

    companion object {
        // Favorite, vote and the selected episode are not in the DTO mapping and start as null.
        fun fromDto(dto: SeriesDetailsDto) = SeriesDetailsItem(
            id = dto.id,
            info = BaseVodInfo.fromSeriesDto(dto),
            seasons = dto.seasons.map { SeasonItem.fromDto(it, dto) },
            showSeasonHeaders = dto.showSeasonHeaders
        )
    }
}
