/*
 * Exposes PaymentCardsManager.observeCards without any transformation, so every list and every
 * error comes straight from the manager.
 */
package com.talnemex.v3.interactors.paymentcards

import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.mvp.usecase.ObservableUseCase
import com.talnemex.v3.entities.PaymentCardsManager
import com.talnemex.v3.items.PaymentCardItem
import rx.Observable

class LoadPaymentCardsInteractor : ObservableUseCase<List<PaymentCardItem>, RxUseCases> {

    override fun execute(params: RxUseCases): Observable<List<PaymentCardItem>> = PaymentCardsManager.observeCards()
}
