package com.talnemex.v3.dto

import java.io.Serializable

/** The stage unit (group or knockout round) a match belongs to; uid names well-known rounds. */
data class CompetitionStageUnitDto(
    val id: String = "",
    val title: String? = null,
    val uid: String? = null
) : Serializable
