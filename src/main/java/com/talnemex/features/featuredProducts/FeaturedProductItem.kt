/*
 * Models a product card of the products page as one of two sealed variants, which fromDto picks
 * from an API product and a payment status. Both variants share the name, description, plans and
 * payment status, and they differ only in the picture they carry. Items are Identifiable and
 * Serializable.
 */
package com.talnemex.features.featuredProducts

import com.talnemex.difflist.Identifiable
import com.talnemex.v3.dto.FeaturedProductDto
import com.talnemex.v3.items.FeaturedProductBannerItem
import com.talnemex.v3.items.FeaturedProductDescriptionItem
import com.talnemex.v3.items.Image
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.ProductPlans
import java.io.Serializable

/**
 * A product on the products page: a full card with a banner, or a compact one.
 */
sealed class FeaturedProductItem : Identifiable, Serializable {
    abstract val name: String
    abstract val description: FeaturedProductDescriptionItem
    abstract val plans: ProductPlans
    abstract val paymentStatus: PaymentStatus

    /**
     * Holds the banner that fromDto built, so a Full item always has one.
     */
    data class Full(
        override val id: String,
        override val name: String,
        override val description: FeaturedProductDescriptionItem,
        val banner: FeaturedProductBannerItem,
        override val plans: ProductPlans,
        override val paymentStatus: PaymentStatus = PaymentStatus.Idle
    ) : FeaturedProductItem()

    /**
     * The image is nullable, so a compact card may show no picture.
     */
    data class Compact(
        override val id: String,
        override val name: String,
        override val description: FeaturedProductDescriptionItem,
        val image: Image?,
        override val plans: ProductPlans,
        override val paymentStatus: PaymentStatus = PaymentStatus.Idle
    ) : FeaturedProductItem()

    companion object {
        private const val MARKER_COMPACT = "featured_compact"

        /** A product without a banner image is shown compact, like one marked featured_compact. */
        fun fromDto(dto: FeaturedProductDto, status: PaymentStatus): FeaturedProductItem {
            // Built first because whether it is missing decides which variant is made.
            val banner = FeaturedProductBannerItem.fromDto(dto)
            // A null markers list counts as empty. A product with a banner and the marker
            // featured_compact is still Compact.
            return if (banner == null || dto.markers.orEmpty().contains(MARKER_COMPACT)) {
                // A null name becomes an empty string; the status is passed through unchanged.
                Compact(dto.id, dto.name.orEmpty(), FeaturedProductDescriptionItem.fromDto(dto), Image.fromImages(dto.images), ProductPlans.fromDto(dto.plans), status)
            } else {
                Full(dto.id, dto.name.orEmpty(), FeaturedProductDescriptionItem.fromDto(dto), banner, ProductPlans.fromDto(dto.plans), status)
            }
        }
    }
}
