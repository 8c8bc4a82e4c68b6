package com.talnemex.v3.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A match in a list, with its competitors, results, stage and program event. */
data class MatchDto(
    val id: String = "",
    val slug: String? = null,
    val title: String? = null,
    val startsAt: String = "",
    val competitors: List<CompetitorDto>? = null,
    val results: List<MatchResultDto>? = null,
    @SerializedName("stage_unit")
    val group: CompetitionStageUnitDto = CompetitionStageUnitDto(),
    val stadium: StadiumDto? = null,
    @SerializedName("program_event")
    val event: ShortEventDto? = null,
    val images: List<ImageDto>? = null
) : Serializable
