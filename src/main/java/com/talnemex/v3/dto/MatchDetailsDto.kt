package com.talnemex.v3.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A match with its description, program event and highlights. */
data class MatchDetailsDto(
    val id: String = "",
    val slug: String? = null,
    val title: String? = null,
    val startsAt: String = "",
    val descriptionHtml: String? = null,
    val competitors: List<CompetitorDto>? = null,
    val results: List<MatchResultDto>? = null,
    @SerializedName("stage_unit")
    val stage: CompetitionStageUnitDto = CompetitionStageUnitDto(),
    val stadium: StadiumDto? = null,
    @SerializedName("program_event")
    val event: ProgramEventDto? = null,
    val images: List<ImageDto>? = null,
    val highlights: List<MatchHighlightDto>? = null
) : Serializable
