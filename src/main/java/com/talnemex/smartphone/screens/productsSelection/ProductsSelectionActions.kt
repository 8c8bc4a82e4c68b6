/*
 * Presenter callbacks for taps on a product row or on its pay button.
 */
package com.talnemex.smartphone.screens.productsSelection

import com.talnemex.v3.items.ProductItem

interface ProductsSelectionActions {
    fun onProductClick(product: ProductItem)
    fun onProductPayButtonClick(product: ProductItem)
}
