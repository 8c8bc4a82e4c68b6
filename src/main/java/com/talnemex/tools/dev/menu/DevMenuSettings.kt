/*
 * Keeps the developer menu flag in a boolean preference and announces real changes through a local
 * broadcast; one lazily created instance is shared through getInstance.
 */
package com.talnemex.tools.dev.menu

import android.content.Intent
import com.talnemex.utils.BooleanPreference
import com.talnemex.utils.TvLocalBroadcastManager

/** Whether the developer menu is offered; a change is announced by the local broadcast "action_dev_menu_status_changed". */
class DevMenuSettings private constructor() {
    private val enabledPreference = BooleanPreference("dev_menu_enabled")

    var isEnabled: Boolean
        get() = enabledPreference.value
        set(value) {
            // Writing the value already stored is ignored, so listeners hear only actual changes.
            if (value != enabledPreference.value) {
                enabledPreference.value = value
                // The broadcast is sent only when peek returns a manager. Otherwise the new value
                // is saved with no announcement.
                TvLocalBroadcastManager.peek()?.sendBroadcast(Intent(ACTION_STATUS_CHANGED))
            }
        }

    companion object {
        const val ACTION_STATUS_CHANGED = "action_dev_menu_status_changed"

        private val shared by lazy { DevMenuSettings() }

        @JvmStatic
        fun getInstance(): DevMenuSettings = shared
    }
}
