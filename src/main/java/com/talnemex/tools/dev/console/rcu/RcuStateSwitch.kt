/*
 * A console command sets the stored RCU flag: when the stored value differs from the
 * constructor's, it shows a toast, writes the new value and schedules a device reboot through
 * PowerManager 3000 ms later; args are ignored.
 */
package com.talnemex.tools.dev.console.rcu

import android.content.Context
import android.os.PowerManager
import com.talnemex.libapplication.BaseApplication
import com.talnemex.libcommonutils.PrefsStorage
import com.talnemex.libcommonutils.ThreadUtils
import com.talnemex.tools.dev.DevToast
import com.talnemex.tools.dev.console.rcu.Command
import java.util.concurrent.TimeUnit

class RcuStateSwitch(private val enabled: Boolean) : Command {
    override fun run(args: String) {
        // A missing key reads as true, so on a fresh store RcuStateSwitch(true) changes nothing
        // and does not reboot.
        val currentState = PrefsStorage.getBoolean(rcuStateKey, true)
        if (currentState != enabled) {
            DevToast.show("- RCU enabled?\n- $enabled")
            PrefsStorage.putBoolean(rcuStateKey, enabled)
            // the new state takes effect after a reboot
            ThreadUtils.runDelayed({ rebootDevice() }, TimeUnit.MILLISECONDS, delayMillis)
        }
    }

    companion object {
        private const val rcuStateKey = "rcu_state"
        private const val delayMillis = 3000L

        private fun rebootDevice() {
            val powerManager = BaseApplication.instance.getSystemService(Context.POWER_SERVICE) as PowerManager
            powerManager.reboot(null)
        }
    }
}
