/*
 * Turns a page block record into an item whose type typeOf decodes from the record's type string.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable
import com.talnemex.v3.dto.PageDto
import java.io.Serializable

/**
 * One block of a blocks page; type is null for a block kind this app does not show.
 */
data class PageBlockItem(
    override val id: String,
    val name: String?,
    val type: PageBlockType?
) : Identifiable, Serializable {

    companion object {
        fun fromDto(dto: PageDto.BlockDto): PageBlockItem = PageBlockItem(dto.id, dto.name, typeOf(dto))

        /**
         * Maps each known type string to its block kind. Collection and competition kinds need the
         * data they refer to, so a collection block without a usable collection gives null, as
         * does a competition block without competitionId or an unknown string. Tournament tables
         * also pass on the optional stageId.
         */
        private fun typeOf(dto: PageDto.BlockDto): PageBlockType? = when (dto.type) {
            "collection" -> dto.collection?.let { ShortCollectionItem.create(it) }?.let { PageBlockType.CollectionBlock(it) }
            "competition_events_calendar" -> dto.competitionId?.let { PageBlockType.CompetitionEventsCalendar(it) }
            "matches_list" -> dto.competitionId?.let { PageBlockType.MatchesList(it) }
            "tournament_tables" -> dto.competitionId?.let { PageBlockType.TournamentTables(it, dto.stageId) }
            "continue_watching" -> PageBlockType.ContinueWatching(dto.name)
            "favorite_channels" -> PageBlockType.FavoriteChannels(dto.name)
            "favorite_movies" -> PageBlockType.FavoriteMovies(dto.name)
            "recommendations" -> PageBlockType.RecommendationsBlock(dto.name)
            else -> null
        }
    }
}
