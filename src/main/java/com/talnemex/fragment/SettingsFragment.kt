/*
 * Builds the settings screen from R.xml.settings. It removes the devices entry when hasDevices is
 * false and hides find-my-remote until a cached device supports it. The background-playing switch
 * is driven by code: unchecking it stores false under the same background_playing key
 * NewFeaturesFragment sets, while checking it asks SettingsActivity for the overlay permission and
 * waits for onPermissionGranted.
 */
package com.talnemex.fragment

import android.content.Context
import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceFragment
import android.preference.TwoStatePreference
import app.locale.LocaleManager
import com.talnemex.activity.SettingsActivity
import com.talnemex.cache.DevicesCache
import com.talnemex.kotlin.extensions.rx.subscribeSafely
import com.talnemex.libcommonutils.PrefsStorage
import com.talnemex.libcommonutils.ThreadUtils
import com.talnemex.smartphone.R

class SettingsFragment : PreferenceFragment(), SettingsActivity.OverlayPermissionCallback {

    private var backgroundPlayingPreference: TwoStatePreference? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.settings)
        removeUnsupportedPreference()
        hideFindMyRemotePreferenceIfNeeded()

        backgroundPlayingPreference = findPreference(activity.resources.getString(R.string.background_playing)) as TwoStatePreference?
        backgroundPlayingPreference?.apply {
            isChecked = PrefsStorage.getBoolean("background_playing", false)
            // Returning false stops the framework from toggling the switch, so the state changes
            // only here or in onPermissionGranted.
            onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, _ ->
                if (isChecked) {
                    PrefsStorage.putBoolean("background_playing", false)
                    isChecked = false
                } else
                    (activity as? SettingsActivity)?.requestOverlayPermission(this@SettingsFragment)

                // switching of the preference handled elsewhere
                false
            }
        }
    }

    /**
     * The entry is removed first. It is added back on the main thread once the device list
     * contains any device with remote_supported.
     */
    private fun hideFindMyRemotePreferenceIfNeeded() {
        activity?.let {
            findPreference(it.resources.getString(R.string.find_my_remote))?.let { findMyRemote ->
                preferenceScreen.removePreference(findMyRemote)
                DevicesCache.getDevices().subscribeSafely { devices ->
                    if (devices.any { it.device.remote_supported })
                        ThreadUtils.runOnMainThread { preferenceScreen.addPreference(findMyRemote) }
                }
            }
        }
    }

    private fun removeUnsupportedPreference() {
        activity?.let {
            val devices = findPreference(it.resources.getString(R.string.devices_preference))
            if (!hasDevices(it))
                preferenceScreen.removePreference(devices)
        }
    }

    companion object {
        fun getDeviceList(context: Context): List<String>? = LocaleManager.getAcceptableLocales(context)

        /**
         * True whenever LocaleManager.getAcceptableLocales returns a non-null list, even an empty
         * one.
         */
        fun hasDevices(context: Context) = getDeviceList(context) != null
    }

    /**
     * Called through SettingsActivity once the overlay permission is granted; stores and shows the
     * enabled state.
     */
    override fun onPermissionGranted() {
        backgroundPlayingPreference?.apply {
            PrefsStorage.putBoolean("background_playing", true)
            isChecked = true
        }
    }
}
