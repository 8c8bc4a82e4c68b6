/*
 * Exposes a router and sets click handling for a purchases state.
 */
package com.talnemex.smartphone.screens.seasonsPurchases

import com.talnemex.v3.navigation.Router

interface SeasonsPurchasesHost {
    val router: Router

    fun setClickListener(state: SeasonsPurchasesState)
}
