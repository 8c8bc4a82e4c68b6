package com.talnemex.analytics

/** The payment method of a purchase, as reported to analytics. */
enum class PaymentMethodType(val value: String) {
    NEW_CARD("new_card"),
    EXISTING_CARD("existing_card"),
    OPERATOR_PAYMENT("operator"),
    ANDROID_IN_APP("android_in_app"),
    PROMO_CODE("promo_code")
}
