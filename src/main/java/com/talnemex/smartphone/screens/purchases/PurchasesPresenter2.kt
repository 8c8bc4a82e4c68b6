/*
 * Actions the purchases view forwards to its presenter.
 */
package com.talnemex.smartphone.screens.purchases

import com.talnemex.features.purchases.Purchase

interface PurchasesPresenter2 {
    fun onRetryClick()
    fun onPurchaseSelected(purchase: Purchase)
}
