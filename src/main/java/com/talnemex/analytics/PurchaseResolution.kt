package com.talnemex.analytics

/** The video resolution bought with a purchase, as reported to analytics. */
enum class PurchaseResolution(val value: String) {
    SD("sd"),
    HD("hd"),
    UHD("uhd")
}
