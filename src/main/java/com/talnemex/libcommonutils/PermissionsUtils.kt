/*
 * Answers whether the app holds a runtime permission by comparing the compat self-permission check
 * with PERMISSION_GRANTED.
 */
package com.talnemex.libcommonutils

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * Runtime permission checks.
 */
object PermissionsUtils {
    @JvmStatic
    fun isPermissionGranted(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
