/*
 * Turns player state changes into screen lock and unlock actions. A lock is detected when the
 * controls become Hidden with isLocked set. On lock, the helper sends an analytics event, blocks
 * hardware keys with an overlay where one is needed, shows a message and forces landscape through
 * the callback. Unlock reverses each of these steps. Only a change of lock state triggers work;
 * repeated states that are already locked do nothing.
 */
package com.talnemex.smartphone.screens.player.helpers

import android.app.Activity
import com.talnemex.libcommonutils.AnalyticsHelper
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.player.state.ControlsState
import com.talnemex.smartphone.screens.player.state.PlayerControllerState
import com.talnemex.utils.ProgressOverlay

/**
 * Controls player screen lock (orientation lock, hardware key blocking).
 */
class ScreenLockHelper(
    private val activity: Activity,
    private val forceLockLandscape: () -> Unit,
    private val disableForceLock: () -> Unit,
    private val showMessage: (text: String, delay: Int) -> Unit,
) {

    /**
     * The overlay is created on first use. It is null when ProgressOverlay.needsOverlay says no
     * overlay is needed, and then show and hide are skipped.
     */
    private val hardwareKeysLocker by lazy {
        if (ProgressOverlay.needsOverlay(activity)) {
            ProgressOverlay()
        } else {
            null
        }
    }

    /**
     * This flag stops lock or unlock from running twice in a row.
     */
    private var locked = false
    private var lastLockState: ControlsState.Hidden? = null

    private fun lock() {
        if (!locked) {
            AnalyticsHelper.sendAction("Player", "Lock screen", "", 0L)
            locked = true
            hardwareKeysLocker?.show(activity)
            showMessage(activity.getString(R.string.lock), 0)
            forceLockLandscape()
        }
    }

    private fun unlock(): Boolean {
        if (locked) {
            locked = false
            hardwareKeysLocker?.hide()
            showMessage(activity.getString(R.string.unlock), 0)
            disableForceLock()
            return true
        }
        return false
    }

    /**
     * Detects lock toggle via controls state transitions.
     */
    fun onPlayerStateChanged(state: PlayerControllerState) {
        // Every state other than a locked Hidden becomes null. So locked to locked does nothing,
        // locked to any other state unlocks, and unlocked to locked locks.
        val newLockState = (state.controlsState as? ControlsState.Hidden)
            ?.takeIf { it.isLocked }
        if (lastLockState != null && newLockState == null) {
            unlock()
        } else if (lastLockState == null && newLockState != null) {
            lock()
        }
        // The new state is saved after the comparison, so the next call can detect a transition.
        lastLockState = newLockState
    }
}
