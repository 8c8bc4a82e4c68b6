/*
 * A view action that opens purchase options: with one known product it shows that product's
 * details, otherwise it opens products for the content.
 */
package com.talnemex.smartphone.screens.player.online

import com.talnemex.v3.items.PlayableContentInfo
import com.talnemex.v3.items.ProductItem

internal class GoToContentProductsAction(
        private val onlyProduct: ProductItem?,
        private val content: PlayableContentInfo
) : (OnlinePlayerView) -> Unit {
    override fun invoke(view: OnlinePlayerView) {
        if (onlyProduct != null) {
            view.navigation.showProductDetailsInfo(onlyProduct.id)
        } else {
            // No navigation happens when contentToPurchase is null.
            content.contentToPurchase?.let {
                view.navigation.doProductByContent(it)
            }
        }
    }
}
