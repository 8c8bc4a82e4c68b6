/*
 * Opens the system screen for the draw-over-other-apps permission; the result comes back to the
 * activity under the given request code.
 */
package com.talnemex.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

object OverlayPermissionHelper {
    fun requestOverlayPermission(activity: Activity, requestCode: Int) {
        val packageName = activity.packageName
        if (packageName.isNullOrBlank()) {
            Log.debugFor(activity, "no package name!")
            return
        }

        val sdkVersion = Build.VERSION.SDK_INT

        // android versions below m don't need overlay permission
        if (sdkVersion >= Build.VERSION_CODES.M) {
            // On Samsung devices running M, the intent carries no package URI, so the general
            // overlay settings screen opens instead of this app's page.
            val noUriInIntent =
                "samsung".equals(Build.MANUFACTURER, ignoreCase = true) && sdkVersion == Build.VERSION_CODES.M

            val intent =
                Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    if (noUriInIntent) null else Uri.parse("package:" + activity.packageName)
                )
            try {
                // If no activity resolves the intent, nothing is started and nothing is logged.
                intent.resolveActivity(activity.packageManager)?.also {
                    activity.startActivityForResult(intent, requestCode)
                }
            } catch (e: ActivityNotFoundException) {
                Log.errorFor(this, e)
            }
        }
    }
}
