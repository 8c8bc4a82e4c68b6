package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable
import com.talnemex.v3.dto.CompetitionStageDto
import com.talnemex.v3.dto.CompetitorDto
import java.io.Serializable

/**
 * A table of a competition stage (or of one of its groups), rows in the order the server sends.
 */
data class TournamentTableItem(
    override val id: String,
    val name: String,
    val competitionId: String,
    val stageId: String,
    val rows: List<TournamentTableRowItem>
) : Identifiable, Serializable {

    companion object {
        /** Null when there are no standings at all. */
        fun fromStandings(
            standings: List<Pair<CompetitorDto, CompetitionStageDto.StandingDto>>?,
            name: String,
            id: String,
            competitionId: String,
            stageId: String
        ): TournamentTableItem? = standings?.let {
            TournamentTableItem(
                id = id,
                name = name,
                competitionId = competitionId,
                stageId = stageId,
                rows = it.mapIndexed { index, (competitor, standing) ->
                    TournamentTableRowItem(
                        id = competitor.id,
                        // Standings come in table order, so a missing position is the row's own.
                        place = standing.position ?: index + 1,
                        competitorName = competitor.title,
                        competitorFlag = Image.fromImages(competitor.images),
                        played = standing.played ?: 0,
                        wins = standing.wins ?: 0,
                        draws = standing.draws ?: 0,
                        losses = standing.losses ?: 0,
                        points = standing.points ?: 0
                    )
                }
            )
        }
    }
}
