/*
 * View-side operations: render a full state, navigate through the router, close the screen.
 */
package com.talnemex.smartphone.screens.productsSelection

import com.talnemex.v3.navigation.Router

interface ProductsSelectionContract {
    val router: Router

    fun showState(state: ProductsSelectionState)

    fun finish()
}
