package com.talnemex.v3.dto

import com.talnemex.v3.dto.subscriptions.PlanDto
import java.io.Serializable

/** A product as its subscription page shows it: texts, features, images and plans. */
data class FeaturedProductDto(
    val id: String = "",
    val name: String? = null,
    val description: String? = null,
    val subscriptionPageTitle: String? = null,
    val subscriptionPageSubtitle: String? = null,
    val subscriptionPageDescriptionHeader: String? = null,
    val subscriptionPageDescription: String? = null,
    val subscriptionPageFooter: String? = null,
    val markers: List<String>? = null,
    val productFeatures: List<ProductFeatureDto>? = null,
    val images: List<ImageDto>? = null,
    val plans: List<PlanDto>? = null
) : Serializable {

    /** One feature line of a product, with an icon. */
    data class ProductFeatureDto(
        val name: String? = null,
        val images: List<ImageDto>? = null
    ) : Serializable
}
