package com.talnemex.v3.dto

import java.io.Serializable

/** Devices (by manufacturer, model or device name) on which VPAID ads are turned off. */
data class NoVpaidDevicesListDto(
    val manufacturers: List<String> = emptyList(),
    val models: List<String> = emptyList(),
    val devices: List<String> = emptyList()
) : Serializable
