/*
 * Adds a home-screen shortcut for a content item in two stages. addShortcut starts a Glide bitmap
 * load into a ShortcutIconTarget. When the bitmap arrives, that target calls pinShortcut and then
 * clears pendingTarget through setPendingTarget. pinShortcut sends a pin request through
 * ShortcutManager on Android O and later, and sends a launcher install broadcast on older
 * versions. pendingTarget is the only state shared between the two objects.
 */
package com.talnemex.utils

import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.talnemex.app.TvApplication

internal object HomeShortcutHelper {
    private const val INSTALL_SHORTCUT_ACTION = "com.android.launcher.action.INSTALL_SHORTCUT"

    // Keeps the target referenced while the icon is being loaded
    private var pendingTarget: CustomTarget<Bitmap>? = null

    fun addShortcut(
        contentId: String,
        logoUrl: String,
        contentName: String,
        contentUri: Uri,
        badgeSize: Float
    ) {
        val iconTarget = ShortcutIconTarget(
            badgeSize,
            contentId,
            contentName,
            contentUri
        )
        Glide.with(TvApplication.application()).asBitmap().load(logoUrl).into(iconTarget)
        // The field holds a strong reference to the target after the load starts. It is set back
        // to null when the target finishes or its load is cleared.
        pendingTarget = iconTarget
    }

    internal fun pinShortcut(
        contentId: String,
        contentName: String,
        contentIcon: Bitmap,
        shortcutIntent: Intent
    ): Boolean {
        val context = TvApplication.application()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val icon = Icon.createWithBitmap(contentIcon)
            // contentId is the shortcut id, so pinning the same content again reuses the same id.
            val info = ShortcutInfo.Builder(context, contentId)
                .setIcon(icon)
                .setShortLabel(contentName)
                .setIntent(shortcutIntent)
                .build()
            val manager = context.getSystemService(ShortcutManager::class.java)
            // Returns false when the service is missing or the launcher does not support pin
            // requests, and the caller then shows no confirmation.
            if (manager != null && manager.isRequestPinShortcutSupported) {
                manager.requestPinShortcut(info, null)
                // True only means the request was sent. The null callback argument means the
                // result of the user's choice is never reported.
                return true
            }
            return false
        } else {
            //Install shortcut manually
            val installShortcutIntent = Intent(INSTALL_SHORTCUT_ACTION)
            // Asks the launcher not to create a second shortcut with the same name.
            installShortcutIntent.putExtra("duplicate", false)
            installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, contentName)
            installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, contentIcon)
            installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent)
            context.sendBroadcast(installShortcutIntent)
            // A broadcast gets no reply, so success is assumed.
            return true
        }
    }

    internal fun setPendingTarget(target: CustomTarget<Bitmap>?) {
        this.pendingTarget = target
    }
}
