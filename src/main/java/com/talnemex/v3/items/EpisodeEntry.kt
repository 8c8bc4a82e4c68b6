package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable
import com.talnemex.v3.dto.EpisodeDto
import com.talnemex.v3.dto.SeasonDto
import com.talnemex.v3.dto.SeriesDetailsDto

/**
 * An episode in a season list, how it is played and bought, and how much of it was watched, in
 * percent.
 */
data class EpisodeEntry(
    val episode: ShortEpisodeItem,
    val playableInfo: PlayableContentInfo,
    val watchedPercents: Int = 0
) : Identifiable, HasContentIdentity {
    override val id: String
        get() = episode.id

    override val contentIdentity: ContentIdentity
        get() = episode.contentIdentity

    val progress: Int
        get() = watchedPercents

    companion object {
        fun fromDto(dto: EpisodeDto, season: SeasonDto, series: SeriesDetailsDto) =
            EpisodeEntry(ShortEpisodeItem.fromEpisodeDto(dto, season, series), PlayableContentInfo.fromEpisode(dto, season, series))
    }
}
