package com.talnemex.v3.dto

import com.talnemex.v3.dto.subscriptions.ProductDto
import java.io.Serializable

/** A plan reduced to its product (conflicting plans). */
data class NestedProductDto(
    val id: String = "",
    val product: ProductDto = ProductDto()
) : Serializable
