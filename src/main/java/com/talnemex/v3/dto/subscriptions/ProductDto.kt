package com.talnemex.v3.dto.subscriptions

import com.talnemex.v3.dto.ImageDto
import java.io.Serializable

/** A subscription product (package) with its plans. */
data class ProductDto(
    val id: String = "",
    val name: String? = null,
    val description: String? = null,
    val type: String? = null,
    val markers: List<String>? = null,
    val images: List<ImageDto>? = null,
    val plans: List<PlanDto>? = null
) : Serializable
