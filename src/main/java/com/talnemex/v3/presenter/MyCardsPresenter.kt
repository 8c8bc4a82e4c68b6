/*
 * Shows the user's payment cards: on attach, cardsLoader runs LoadPaymentCardsInteractor inside
 * OfflineAwareScreenInteractor and each result is rendered.
 */
package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.contract.MyCardsCallbacks
import com.talnemex.v3.contract.MyCardsContract
import com.talnemex.v3.interactors.paymentcards.AddPaymentCardInteractor
import com.talnemex.v3.interactors.paymentcards.LoadPaymentCardsInteractor
import com.talnemex.v3.interactors.wrappers.OfflineAwareScreenInteractor
import com.talnemex.v3.items.PaymentCardItem

class MyCardsPresenter : MvpPresenter<MyCardsContract>(), MyCardsCallbacks {
    private val removeCardTask = AddPaymentCardInteractor()
    private val cardsLoader = OfflineAwareScreenInteractor(LoadPaymentCardsInteractor())

    override fun onViewAttached() {
        super.onViewAttached()
        runWhenViewAttached(cardsLoader.toTask { view?.render(it) })
    }

    /**
     * Runs removeCardTask with the given card; no result callback is passed, so the view is not
     * updated from here.
     */
    override fun onRemoveCard(card: PaymentCardItem) {
        runWhenViewAttached(removeCardTask.toTask(card))
    }
}
