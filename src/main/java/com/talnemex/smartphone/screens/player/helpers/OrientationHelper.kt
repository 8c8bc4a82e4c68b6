package com.talnemex.smartphone.screens.player.helpers

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Handler
import android.provider.Settings
import com.talnemex.smartphone.screens.player.state.PlayerControllerState
import com.talnemex.utils.OrientationLock

/**
 * Manages the screen orientation of the player screen.
 */
class OrientationHelper(
    private val activity: Activity,
) {

    /**
     * Handler() binds to the looper of the constructing thread, so this class must be created on a
     * looper thread.
     */
    private val handler = Handler()
    private var inFullscreen = false

    private var orientationLocked: Boolean = false

    /**
     * UNSPECIFIED means not captured yet. applyOrientation does nothing until onResume records the
     * activity's orientation.
     */
    private var savedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    private var rotationEnabled = true

    private val rotationListener = OrientationLock.OrientationUnlocker {
        onRotationChanged()
    }
    private val rotationObserver: OrientationLock = OrientationLock(activity, rotationListener)

    private fun stopRotationObserver() {
        rotationObserver.stop()
    }

    /**
     * Check: is system auto-rotation enabled
     */
    private fun isAutoRotateOn(): Boolean {
        // A missing setting counts as auto-rotation off.
        return Settings.System.getInt(
                activity.contentResolver,
                Settings.System.ACCELEROMETER_ROTATION,
                0
        ) == 1
    }

    /**
     * System orientation change callback for OrientationLock
     */
    private fun onRotationChanged() {
        if (isAutoRotateOn()) {
            // Only when auto-rotation is on, and applied 1000 ms later rather than at once.
            handler.postDelayed({ applyOrientationDelayed() }, 1000)
        }
    }

    /**
     * Applies the orientation after the 1000ms delay following a rotation change.
     */
    private fun applyOrientationDelayed() { applyOrientation() }

    /**
     * Logic for orientation setup
     */
    private fun applyOrientation() {
        // Skipped while lockLandscape holds, while the observer is enabled, or before an
        // orientation has been saved.
        if (orientationLocked || rotationObserver.isEnabled() || savedOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) return

        when {
            // Fullscreen restores the saved orientation. Otherwise auto-rotation gives USER, and
            // with auto-rotation off the requested orientation is left as it is.
            inFullscreen -> {
                activity.requestedOrientation = savedOrientation
            }
            isAutoRotateOn() -> {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
            }
        }
    }

    /**
     * Delayed orientation setup, if player UI state changed
     */
    private fun applyOrientationAfterState() { applyOrientation() }

    /**
     * Allows orientation computing
     */
    fun unlockOrientation() {
        // Only undoes lockLandscape. It is a no-op otherwise.
        if (!orientationLocked) return
        orientationLocked = false
        stopRotationObserver()
        applyOrientation()
    }

    /**
     * Stops rotation tracking and locks the sensor landscape orientation.
     */
    fun lockLandscape() {
        stopRotationObserver()
        orientationLocked = true
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    /**
     * Locks the observer and forces the sensor landscape orientation.
     */
    fun forceLandscapeLock() {
        // Unlike lockLandscape, this leaves orientationLocked false.
        rotationObserver.lockOrientation()
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    /**
     * Restarts orientation tracking; requests sensor portrait if auto-rotation is on, user orientation otherwise.
     */
    fun unlockToAuto() {
        rotationObserver.startOrientationTracking()
        activity.requestedOrientation =
                if (isAutoRotateOn()) ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                else ActivityInfo.SCREEN_ORIENTATION_USER
    }

    fun onPause() {
        stopRotationObserver()
    }



    fun onResume() {
        // Captured once, so later resumes keep the first value.
        if (savedOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            savedOrientation = activity.requestedOrientation
        applyOrientation()
    }

    fun onControllerStateChanged(state: PlayerControllerState) {
        // Only Idle counts as fullscreen. It is applied after 1000 ms, while any other state is
        // applied at once.
        inFullscreen = state is PlayerControllerState.Idle
        if (inFullscreen) {
            handler.postDelayed({ applyOrientationAfterState() }, 1000)
        } else {
            applyOrientation()
        }
    }
}
