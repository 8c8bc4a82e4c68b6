package com.talnemex.player.analytics.v2.data

/**
 * Device kinds the player analytics service knows; value is what is sent.
 */
enum class PlayerAnalyticsDeviceType(val value: String) {
    MOBILE("mobile"),
    TABLET("tablet"),
    STB("stb"),
    SMARTTV("smarttv"),
    OTHER("other")
}
