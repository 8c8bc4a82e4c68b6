/*
 * Turns a competition stage DTO into either a group stage with one tournament table per group or a
 * stage with a single table. Every table is tagged with the competition id and the stage id.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable
import com.talnemex.v3.dto.CompetitionStageDto

sealed class Stage : Identifiable {

    data class SingleTableStage internal constructor(
        override val id: String,
        val table: TournamentTableItem
    ) : Stage()

    data class GroupStage internal constructor(
        override val id: String,
        val tables: List<TournamentTableItem>
    ) : Stage()

    companion object Factory {

        fun create(competitionId: String, dto: CompetitionStageDto): Stage? {
            // A standing is kept only if its competitorId matches a competitor in the same group.
            // Groups for which fromStandings returns null are dropped.
            val groupsItems = dto.groups?.mapNotNull { group ->
                val standings = group.standings
                    ?.mapNotNull { standing ->
                        group.competitors?.find { it.id == standing.competitorId }
                            ?.let { competitor -> competitor to standing }
                    }
                TournamentTableItem.fromStandings(
                    standings,
                    group.title,
                    group.id,
                    competitionId,
                    dto.id
                )
            }
            // The single table is built even without standings, like for groups
            val singleTableStandings = dto.standings
                ?.mapNotNull { standing ->
                    standing.competitor
                        ?.let { competitor -> competitor to standing }
                }
            // The table takes the stage id as its own id, and a missing title becomes an empty
            // string.
            val singleTableItem = TournamentTableItem.fromStandings(
                singleTableStandings,
                dto.title.orEmpty(),
                dto.id,
                competitionId,
                dto.id
            )
            // Whenever dto.groups is present, the result is a group stage, even if the list is
            // empty, and the single table is ignored. Null is returned only when there are no
            // groups and fromStandings returned null.
            return when {
                groupsItems != null -> GroupStage(dto.id, groupsItems)
                singleTableItem != null -> SingleTableStage(dto.id, singleTableItem)
                else -> null
            }
        }
    }
}
