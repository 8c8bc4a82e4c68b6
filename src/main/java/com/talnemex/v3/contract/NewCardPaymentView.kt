package com.talnemex.v3.contract

/**
 * The new-card payment view, as its presenter sees it.
 */
typealias NewCardPaymentView = NewCardPaymentContract
