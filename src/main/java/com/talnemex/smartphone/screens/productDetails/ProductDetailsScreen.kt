/*
 * Contract for a view that exposes a router, renders a whole state and reacts to being closed.
 */
package com.talnemex.smartphone.screens.productDetails

import com.talnemex.v3.navigation.Router

interface ProductDetailsScreen {
    val router: Router

    fun render(state: ProductDetailsState)
    fun onClosed()
}
