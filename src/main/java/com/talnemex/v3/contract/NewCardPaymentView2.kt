package com.talnemex.v3.contract

/**
 * The new-card payment view, as its fragment sees it.
 */
typealias NewCardPaymentView2 = NewCardPaymentContract
