/*
 * Contract for the rent screen view: it renders state, retries, dismisses and exposes a router for
 * navigation.
 */
package com.talnemex.smartphone.screens.rentDetails

import com.talnemex.v3.navigation.Router

interface RentDetailsView2 {
    fun onRetry()
    fun render(state: RentDetailsState)
    val router: Router
    fun onDismiss()
}
