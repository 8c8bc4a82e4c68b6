package com.talnemex.libcommonutils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import com.talnemex.utils.lifecycle.ActivityTracker

/**
 * Class with util methods needed for app restart functionality
 */
object RestartHelper {
    /**
     * Helper method which creates launch intent with supporting of both tablet and tv devices
     */
    private fun getLaunchIntent(manager: PackageManager, packageName: String): Intent? {
        // The leanback intent is preferred so TV devices relaunch their TV activity. Below API 21
        // that call is unavailable, so only the regular launch intent is used.
        val leanbackIntent = if (Build.VERSION.SDK_INT >= 21)
            manager.getLeanbackLaunchIntentForPackage(packageName) else
            null
        return leanbackIntent ?: manager.getLaunchIntentForPackage(packageName)
    }

    /**
     * Restart application. It doesn't return control to
     * calling code.
     *
     * @param context Application context.
     */
    @JvmStatic
    fun restartApp(context: Context) {
        //The launch activity is started again only when the app is not in foreground
        context.packageManager?.run {
            val defaultPackageName = context.packageName
            val launchIntent: Intent? = defaultPackageName?.let { getLaunchIntent(this, it) }
            // The app is relaunched only when it is not in the foreground. Otherwise the value is
            // null and the process just exits.
            launchIntent?.let { intent ->
                if (!ActivityTracker.getInstance().isApplicationInForeground())
                    intent
                else
                    null
            }
        }?.let { intent ->
            val componentName = intent.component
            // Clears the existing task so the launch activity becomes its root.
            val mainIntent = Intent.makeRestartActivityTask(componentName)
            context.startActivity(mainIntent)
        }
        System.exit(0)
        // Stops callers from continuing if exit ever returns.
        throw RuntimeException("System.exit returned normally, while it was supposed to halt JVM.")
    }
}
