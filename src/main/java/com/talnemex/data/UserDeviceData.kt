package com.talnemex.data

/** A device linked to the user's account (user_device), with the registered device behind it. */
data class UserDeviceData(
    val id: String = "",
    val name: String? = null,
    val createdAt: String? = null,
    val device: DeviceData
)
