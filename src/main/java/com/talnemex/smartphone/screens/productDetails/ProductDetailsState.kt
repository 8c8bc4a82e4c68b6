/*
 * One snapshot passed to render, with the product info, payment stage and overlay each optional.
 */
package com.talnemex.smartphone.screens.productDetails

import com.talnemex.features.products.ProductInfo

data class ProductDetailsState(
    val info: ProductInfo?,
    val stage: PaymentStage?,
    val isOffline: Boolean,
    val overlay: OverlayState?
)
