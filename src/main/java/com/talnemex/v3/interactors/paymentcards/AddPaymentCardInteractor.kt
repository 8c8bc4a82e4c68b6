/*
 * Execute hands the given card to PaymentCardsManager.deleteCard and returns that call's
 * Completable as it is.
 */
package com.talnemex.v3.interactors.paymentcards

import com.talnemex.mvp.usecase.CompletableUseCase
import com.talnemex.v3.entities.PaymentCardsManager
import com.talnemex.v3.items.PaymentCardItem
import rx.Completable

class AddPaymentCardInteractor : CompletableUseCase<PaymentCardItem> {

    override fun execute(params: PaymentCardItem): Completable = PaymentCardsManager.deleteCard(params)
}
