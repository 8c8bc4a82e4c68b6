package com.talnemex.v3.contract

/**
 * The promo code input.
 */
data class PromoCodeState(
    val code: String,
    val isCodeEntered: Boolean = false,
    val isCodeError: Boolean = false
)
