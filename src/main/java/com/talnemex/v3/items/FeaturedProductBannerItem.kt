package com.talnemex.v3.items

import com.talnemex.v3.dto.FeaturedProductDto
import java.io.Serializable

/**
 * The banner of a product page: title, subtitle, picture and the product's feature lines.
 */
data class FeaturedProductBannerItem(
    val title: String?,
    val subtitle: String?,
    val image: Image?,
    val features: List<Feature>
) : Serializable {

    /** One feature line with its icon. */
    data class Feature(val name: String, val icon: Image?) : Serializable

    companion object {
        /** Null when the product has no banner picture. */
        fun fromDto(dto: FeaturedProductDto): FeaturedProductBannerItem? = Image.banner(dto.images)?.let { image ->
            FeaturedProductBannerItem(
                title = dto.subscriptionPageTitle,
                subtitle = dto.subscriptionPageSubtitle,
                image = image,
                features = dto.productFeatures.orEmpty().map { Feature(it.name.orEmpty(), Image.fromImages(it.images)) }
            )
        }
    }
}
