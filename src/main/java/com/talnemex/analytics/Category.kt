package com.talnemex.analytics

/** The category an [AnalyticEvent] is reported under. */
enum class Category(val value: String) {
    NAVIGATION("navigation"),
    PAYMENT("payment"),
    AUTH("auth"),
    CONTENT("content"),
    ADVERTISEMENT("advertisement")
}
