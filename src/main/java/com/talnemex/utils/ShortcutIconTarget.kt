/*
 * Glide target that turns a loaded logo bitmap into a home-screen shortcut icon and then pins the
 * shortcut. onResourceReady draws the logo on a square canvas the size of the system app icon.
 * Below Android O it also draws a grey and white circle with a badge image. It then builds a view
 * intent for the content URI limited to this app's package, and passes the icon and intent to
 * HomeShortcutHelper.pinShortcut. Success and load clearing both reset HomeShortcutHelper's
 * pending target, which releases the reference held during loading.
 */
package com.talnemex.utils

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.widget.Toast
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.talnemex.app.TvApplication
import com.talnemex.smartphone.DrawableRes
import com.talnemex.smartphone.StringIds

internal class ShortcutIconTarget(
    private val badgeSize: Float,
    private val contentId: String,
    private val contentName: String,
    private val contentUri: Uri
) : CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        try {
            val context = TvApplication.application()
            val res = context.resources
            // The canvas is app_icon_size square. The logo is drawn at its own pixel size, so any
            // part beyond the canvas is cut off.
            val dimAppIconSize = res.getDimension(android.R.dimen.app_icon_size)
            val bitmap = Bitmap.createBitmap(
                dimAppIconSize.toInt(),
                dimAppIconSize.toInt(),
                resource.config
            )
            val canvas = Canvas(bitmap)
            val paint = Paint(Paint.FILTER_BITMAP_FLAG)
            // Offset by half the badge size on both axes.
            canvas.drawBitmap(resource, badgeSize / 2f, badgeSize / 2f, paint)
            // Centre of the badge circle. Example: a 48 px icon with badgeSize 12 gives 36,36, so
            // the circle touches the right and bottom edges.
            val rightPosition = dimAppIconSize - badgeSize
            //Draw badge manually if required
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                val badgePaint = Paint(Paint.ANTI_ALIAS_FLAG)
                badgePaint.color = Color.GRAY
                badgePaint.alpha = 140
                canvas.drawCircle(rightPosition, rightPosition, badgeSize, badgePaint)
                badgePaint.color = Color.WHITE
                badgePaint.alpha = 120
                canvas.drawCircle(rightPosition, rightPosition, badgeSize, badgePaint)
                // 1.4142 is about √2, so the badge square fits inside the circle. With badgeSize
                // 12 the side is about 16.97, starting near 27.51.
                val badgeDrawableSize = badgeSize * 1.4142f
                val startPoint = rightPosition - badgeDrawableSize / 2
                // If the badge resource cannot be decoded, only the circles are drawn.
                BitmapFactory.decodeResource(res, DrawableRes.shortcutBadge)?.let {
                    val resourceBounds = RectF(
                        startPoint,
                        startPoint,
                        startPoint + badgeDrawableSize,
                        startPoint + badgeDrawableSize
                    )
                    canvas.drawBitmap(it, null, resourceBounds, paint)
                }
            }
            val intent = Intent().apply {
                action = Intent.ACTION_VIEW
                data = contentUri
                // Setting the package keeps the shortcut opening this app.
                `package` = context.packageName
            }

            if (HomeShortcutHelper.pinShortcut(contentId, contentName, bitmap, intent))
                // The toast is shown only when pinShortcut returns true.
                Toast.makeText(context, res.getString(StringIds.addedToHome), Toast.LENGTH_LONG).show()

            // Reached only when nothing above throws. After an exception, the reference stays
            // until onLoadCleared.
            HomeShortcutHelper.setPendingTarget(null)
        } catch (e: Throwable) {
            // Any failure, including an error from drawing, is only logged, and no shortcut is
            // added.
            DebugLog.logError(e.toString())
        }
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        // Called when Glide clears this load. The placeholder is ignored.
        HomeShortcutHelper.setPendingTarget(null)
    }
}
