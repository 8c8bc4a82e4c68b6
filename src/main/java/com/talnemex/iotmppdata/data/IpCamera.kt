/*
 * Holds the address, ONVIF port and login details of one IP camera.
 */
package com.talnemex.iotmppdata.data

data class IpCamera(
    val id: String,
    val hostAddress: String,
    val onvifPort: Int,
    val login: String,
    val password: String,
)
