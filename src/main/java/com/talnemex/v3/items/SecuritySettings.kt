/*
 * Merges server security settings with a device-level boolean resource that can force parental
 * control on.
 */
package com.talnemex.v3.items

import android.content.res.Resources
import com.talnemex.v3.dto.SecuritySettingsDto
import core.app.resources.R

data class SecuritySettings(
    val parentalControlEnabled: Boolean,
    val pinEnabled: Boolean,
    val parentalControlChangeSupported: Boolean
) {
    companion object {
        fun fromDto(dto: SecuritySettingsDto, resources: Resources): SecuritySettings {
            // When the build forces parental control on, the user cannot change it
            val parentalEnabledForDevice = resources.getBoolean(R.bool.parental_enabled_value)

            // If the resource is true, parental control reads as enabled whatever the DTO says and
            // change support is false; if false, the DTO value passes through and change is
            // supported.
            return SecuritySettings(
                parentalEnabledForDevice || dto.parentalControlEnabled,
                dto.pinEnabled,
                !parentalEnabledForDevice
            )
        }
    }
}
