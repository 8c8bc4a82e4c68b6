package com.talnemex.v3.dto

import java.io.Serializable

/** A stage of a competition: either groups, each with its own table, or one table of standings. */
data class CompetitionStageDto(
    val id: String = "",
    val title: String? = null,
    val groups: List<GroupDto>? = null,
    val standings: List<StandingDto>? = null
) : Serializable {

    /** A group of a stage with its competitors and standings. */
    data class GroupDto(
        val id: String = "",
        val title: String = "",
        val competitors: List<CompetitorDto>? = null,
        val standings: List<StandingDto>? = null
    ) : Serializable

    /** One row of a table; competitor is expanded in single-table stages, groups give competitorId only. */
    data class StandingDto(
        val competitorId: String = "",
        val competitor: CompetitorDto? = null,
        val position: Int? = null,
        val played: Int? = null,
        val wins: Int? = null,
        val draws: Int? = null,
        val losses: Int? = null,
        val goalsFor: Int? = null,
        val goalsAgainst: Int? = null,
        val points: Int? = null
    ) : Serializable
}
