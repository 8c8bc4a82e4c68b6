/*
 * Shows the settings screen, with a toolbar whose navigation button finishes the activity. It also
 * obtains the overlay permission for a caller: the callback is stored, then fired at once if the
 * permission is held or not needed. Otherwise it fires from onActivityResult once the system
 * screen returns with the permission granted.
 */
package com.talnemex.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.widget.Toolbar
import app.android.core.finishSafely
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.StringIds
import com.talnemex.utils.OverlayPermissionHelper

class SettingsActivity : TvBaseActivity() {
    /**
     * Only one callback is kept; a new request replaces the earlier one.
     */
    private var callback: OverlayPermissionCallback? = null

    fun requestOverlayPermission(callback: OverlayPermissionCallback) {
        this.callback = callback
        // Below API 23 overlays need no runtime grant, so the callback fires immediately.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
            this.callback?.onPermissionGranted()
        } else {
            OverlayPermissionHelper.requestOverlayPermission(this, OVERLAY_PERMISSION_REQUEST_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            OVERLAY_PERMISSION_REQUEST_CODE -> {
                // If the user returns without granting, the callback is not called and stays
                // stored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
                    callback?.onPermissionGranted()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(StringIds.SETTINGS_TITLE)
        setContentView(LayoutIds.SETTINGS_ACTIVITY)
        findViewById<Toolbar>(ResourceIds.toolbar).setNavigationOnClickListener { finishSafely() }
    }

    interface OverlayPermissionCallback {
        fun onPermissionGranted()
    }

    companion object {
        private const val OVERLAY_PERMISSION_REQUEST_CODE = 1234
    }
}
