/*
 * Holds one season's offers and payment state as a difflist item keyed by id; SeasonViewHolder
 * uses hasPendingPayment and purchaseStatus to decide which offers it shows.
 */
package com.talnemex.smartphone.screens.seasonsPurchases

import com.talnemex.difflist.Identifiable
import com.talnemex.features.purchases.AccessState
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.SimplePrice

data class SeasonInfo(
    override val id: String,
    val number: Int,
    val subscriptionOptions: SubscriptionOptions?,
    val rentPrice: SimplePrice?,
    val purchasePrice: SimplePrice?,
    val error: PaymentStatus.Error?,
    val hasPendingPayment: Boolean,
    val purchaseStatus: AccessState?,
) : Identifiable
