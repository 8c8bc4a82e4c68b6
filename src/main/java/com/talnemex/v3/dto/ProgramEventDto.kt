package com.talnemex.v3.dto

import java.io.Serializable

/** One EPG event of a channel (v2 program_events). */
data class ProgramEventDto(
    val id: String = "",
    val slug: String? = null,
    val name: String = "",
    val subtitle: String? = null,
    val description: String? = null,
    val startAt: String = "",
    val endAt: String = "",
    val channelId: String = "",
    val programId: String = "",
    val images: List<ImageDto>? = null,
    val certificationRatings: List<CertificationRatingDto>? = null,
    val competitionId: String? = null,
    val seasonNumber: String? = null,
    val episodeNumber: String? = null
) : Serializable
