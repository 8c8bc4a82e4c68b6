package com.talnemex.v3.dto

import java.io.Serializable

/** The network the device is on; regionUid selects the regional EPG. */
data class NetworkInfoDto(
    val regionUid: String = "",
    val name: String? = null,
    /** Whether the network's provider offers sign-in by IPTV. */
    val isIptvSupported: Boolean? = null
) : Serializable
