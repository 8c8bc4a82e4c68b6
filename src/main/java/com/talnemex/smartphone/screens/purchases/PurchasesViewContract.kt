/*
 * Purchases view contract: a Router for navigation and render for the list state with its offline
 * flag.
 */
package com.talnemex.smartphone.screens.purchases

import app.items.chunks.ItemsListState
import com.talnemex.features.purchases.Purchase
import com.talnemex.v3.interactors.offline.MayOfflineState
import com.talnemex.v3.navigation.Router

interface PurchasesViewContract {
    val router: Router
    fun render(state: MayOfflineState<ItemsListState<Purchase>>)
}
