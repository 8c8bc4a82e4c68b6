package com.talnemex.ad

import android.os.Build
import com.talnemex.v3.dto.NoVpaidDevicesListDto

/**
 * Devices on which VPAID ads must not run, matched by manufacturer, model or device name.
 */
data class NoVpaidDevicesList(
    val manufacturers: List<String>,
    val models: List<String>,
    val devices: List<String>
) {
    fun isNoVpaidDevice(): Boolean =
        manufacturers.any { it.equals(Build.MANUFACTURER, ignoreCase = true) } ||
            models.any { it.equals(Build.MODEL, ignoreCase = true) } ||
            devices.any { it.equals(Build.DEVICE, ignoreCase = true) }

    companion object {
        fun fromDto(dto: NoVpaidDevicesListDto) = NoVpaidDevicesList(dto.manufacturers, dto.models, dto.devices)
    }
}
