package com.talnemex.v3.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A bare resource reference: id and type (the JSON "object" field, e.g. "movie", "episode"). */
data class TypedItemDto(
    val id: String = "",
    @SerializedName("object")
    val type: String = ""
) : Serializable
