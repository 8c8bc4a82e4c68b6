/*
 * Shows an indirect cash payment by loading its URL into the view on attach, skipping the load if
 * the URL is null, and binds a connection child presenter.
 */
package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.v3.contract.CashPaymentView2
import com.talnemex.v3.items.payments.IndirectPaymentItem

class CashPaymentPresenter(private val payment: IndirectPaymentItem) : MvpPresenter<CashPaymentView2>() {
    /**
     * Binds a ConnectionPresenter to the view's connection child.
     */
    private val connection = bindChildWithFinder(ConnectionPresenter()) { getConnection() }

    override fun onViewAttached() {
        super.onViewAttached()
        payment.url?.let { view?.loadUrl(it) }
    }
}
