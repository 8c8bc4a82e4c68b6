package com.talnemex.v3.items

/**
 * Outcome of starting a payment: done, or the step that must come first.
 */
enum class ProductPaymentStatus {
    SUCCESS,
    NEED_AUTH,
    NEED_FILL_PROFILE,
    NEED_SHOW_DETAILS,
    NEED_SHOW_INDIRECT_PAYMENT,
    ACCEPTANCE_REQUIRED,
    PIN_CHECK_REQUIRED,
    PAYMENT_ALREADY_IN_PROGRESS
}
