package com.talnemex.v3.dto

import java.io.Serializable

/** A competition (tournament) with its stages. */
data class CompetitionDto(
    val id: String = "",
    val slug: String? = null,
    val title: String? = null,
    val images: List<ImageDto>? = null,
    val stages: List<CompetitionStageDto>? = null,
    val channelIds: List<String>? = null,
    val startAt: String? = null,
    val endAt: String? = null,
    val market: String? = null
) : Serializable
