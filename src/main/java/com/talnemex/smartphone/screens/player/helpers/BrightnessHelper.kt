/*
 * Overrides the player window's brightness with a value adjusted by gestures, or hands control
 * back to the system setting. attach takes the current activity from ActivityHolder and applies
 * the state at once. setBrightnessOverride switches between the saved value and
 * BRIGHTNESS_OVERRIDE_NONE. adjustBrightness changes the saved value only while the override is
 * on. Before attach or after detach, every window write is skipped, but the saved value is kept.
 */
package com.talnemex.smartphone.screens.player.helpers

import android.app.Activity
import android.provider.Settings
import android.view.WindowManager
import com.talnemex.app.TvApplication
import com.talnemex.utils.lifecycle.ActivityHolder
import java.lang.ref.WeakReference

/**
 * A helper class that controls window and system screen brightness. Calling [attach] when activity
 * is active, then [setBrightnessOverride], and in the end it is necessary to call [detach] to remove
 * reference of an actvity.
 */
class BrightnessHelper {

    /**
     * The reference is weak, so the helper does not keep a finished activity alive.
     */
    private var activityRef: WeakReference<Activity>? = null

    /**
     * Holds the last value set by adjustBrightness, on the window's 0.02..1 scale. It stays null
     * until the first adjustment.
     */
    private var savedBrightness: Float? = null

    /**
     * When false, applyBrightness gives the window back to the system level, and adjustBrightness
     * does nothing.
     */
    private var brightnessOverride = false

    fun getSavedBrightness(): Float? = savedBrightness

    /** Call when activity is active. */
    fun attach() {
        // If ActivityHolder has no activity, the reference stays null and applyBrightness has no
        // effect.
        activityRef = ActivityHolder.getActivity()?.let { WeakReference(it) }
        applyBrightness()
    }

    /** Call in pair with [attach] to release resources. */
    fun detach() {
        activityRef = null
    }

    fun setBrightnessOverride(value: Boolean) {
        brightnessOverride = value
        applyBrightness()
    }

    private fun getActivity(): Activity? = activityRef?.get()

    private fun readWindowBrightness(activity: Activity): Float? {
        // A negative value, such as BRIGHTNESS_OVERRIDE_NONE (-1), means the window follows the
        // system. It is returned as null so the caller can fall back.
        val value = activity.window.attributes.screenBrightness

        return when {
            value >= 0 -> value
            else -> null
        }
    }

    /**
     * Scales the system setting from 0..255 to the window's 0..1, so 128 becomes about 0.502. Any
     * exception while reading gives null.
     */
    private fun readSystemBrightness(): Float? = runCatching {
        Settings.System.getInt(
                TvApplication.instance.contentResolver,
                Settings.System.SCREEN_BRIGHTNESS
        ) / 255f
    }.getOrNull()

    private fun currentBrightness(): Float? {
        val activity = getActivity() ?: return null
        return readWindowBrightness(activity) ?: readSystemBrightness()
    }

    private fun setWindowBrightness(value: Float) {
        val activity = getActivity() ?: return
        val lp = activity.window.attributes
        // The attributes are reassigned only when the value changes, which avoids a needless
        // window update.
        if (lp.screenBrightness != value) {
            lp.screenBrightness = value
            activity.window.attributes = lp
        }
    }

    private fun applyBrightness() {
        setWindowBrightness(
                if (savedBrightness != null && brightnessOverride) savedBrightness!!
                else WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
        )
    }

    /** Change brightness. */
    fun adjustBrightness(delta: Float) {

        // The starting value is the saved one, else the window's own value, else the system
        // setting. It returns early when the override is off or no value can be found.
        val currentBrightness =
                if (brightnessOverride) savedBrightness ?: currentBrightness() ?: return
                else return

        // Example: 0.05 with a delta of -0.1 gives -0.05, which is clamped to 0.02. The result
        // never goes below 0.02 or above 1.
        val newBrightness = (currentBrightness + delta)
                .coerceIn(0.02f, 1f)

        // The value is saved even when no activity is attached, and a later applyBrightness uses
        // it.
        savedBrightness = newBrightness
        setWindowBrightness(newBrightness)
    }
}
