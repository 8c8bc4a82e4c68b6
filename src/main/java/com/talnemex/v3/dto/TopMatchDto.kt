package com.talnemex.v3.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The best search hit; type comes from the JSON "object" field ("channel", "movie" ...). */
data class TopMatchDto(
    val id: String = "",
    val name: String = "",
    @SerializedName("object")
    val type: String = "",
    val images: List<ImageDto>? = null
) : Serializable
