/*
 * Presenter that shows one fixed payment item each time a view attaches, so a re-attached view
 * gets it again.
 */
package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.v3.contract.IndirectPaymentView
import com.talnemex.v3.items.payments.IndirectPaymentItem

class IndirectPaymentPresenter(private val payment: IndirectPaymentItem) : MvpPresenter<IndirectPaymentView>() {
    override fun onViewAttached() {
        super.onViewAttached()
        view?.showPayment(payment)
    }
}
