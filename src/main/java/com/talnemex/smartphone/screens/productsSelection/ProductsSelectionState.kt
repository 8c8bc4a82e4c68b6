/*
 * Snapshot the view renders in full on each showState call. Null or empty products keep the
 * loading indicator visible, and a null overlay hides both the PIN prompt and any dialog.
 */
package com.talnemex.smartphone.screens.productsSelection

import com.talnemex.v3.items.ProductItem

data class ProductsSelectionState(
    val title: String,
    val products: List<ProductItem>?,
    val overlay: ProductsSelectionOverlay?,
    val subtitle: String?,
) {
    override fun toString() =
        "State(title=$title, products=$products, overlay=$overlay, subtitle=$subtitle)"
}
