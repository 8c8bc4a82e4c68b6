package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable
import java.io.Serializable

/**
 * One row of a tournament table: a competitor and its results.
 */
data class TournamentTableRowItem(
    override val id: String,
    val place: Int,
    val competitorName: String,
    val competitorFlag: Image?,
    val played: Int,
    val wins: Int,
    val draws: Int,
    val losses: Int,
    val points: Int
) : Identifiable, Serializable
