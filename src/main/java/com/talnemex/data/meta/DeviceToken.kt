package com.talnemex.data.meta

/** The token the backend issues to a registered device (sent as the Device-Token header). */
data class DeviceToken(
    val deviceToken: String = ""
)
