package com.talnemex.connectivity

/** The device's network connection as the app sees it. */
enum class ConnectionStatus {
    DISCONNECTED,
    CONNECTED_WIFI,
    CONNECTED_MOBILE,
    CONNECTED_ETHERNET,
    CONNECTED_OTHER
}
