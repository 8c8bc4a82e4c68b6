package com.talnemex.v3.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** An EPG program (the show an event belongs to). */
data class ProgramDto(
    val id: String = "",
    val name: String? = null,
    val genres: List<ItemWithNameDto>? = null,
    @SerializedName("production_countries")
    val countries: List<String?>? = null,
    val productionYear: Int? = null,
    val castMembers: List<CastMemberDto>? = null,
    val images: List<ImageDto>? = null,
    val programType: ItemWithNameDto? = null
) : Serializable
