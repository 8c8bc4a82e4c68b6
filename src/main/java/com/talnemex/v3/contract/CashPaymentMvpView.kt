package com.talnemex.v3.contract

/**
 * The cash payment view, as its fragment sees it.
 */
typealias CashPaymentMvpView = CashPaymentView2
