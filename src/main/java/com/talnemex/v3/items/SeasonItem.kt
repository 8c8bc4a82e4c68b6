/*
 * Builds a season and its episodes from a season DTO.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable
import com.talnemex.v3.dto.SeasonDto
import com.talnemex.v3.dto.SeriesDetailsDto

data class SeasonItem(override val id: String, val number: Int, val episodes: List<EpisodeEntry>) : Identifiable {
    companion object {
        /**
         * Each episode entry is built from three inputs: the episode, its season DTO and the whole
         * series DTO; the season's id and number are copied unchanged.
         */
        fun fromDto(dto: SeasonDto, seriesDto: SeriesDetailsDto): SeasonItem {
            return SeasonItem(
                dto.id,
                dto.number,
                dto.episodes.map { EpisodeEntry.fromDto(it, dto, seriesDto) })
        }
    }
}
