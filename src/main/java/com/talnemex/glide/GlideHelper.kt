/*
 * Holds process-wide decode settings and helpers that extract a usable bitmap-backed drawable from
 * wrapped or layered drawables. init must store the application context before decodeFormat is
 * first read, because the lazy block reads it; GlideInit.applyOptions makes that call.
 * getValidBitmapDrawable first unwraps the drawable through unwrapDrawable. It then takes the top
 * layer of a TransitionDrawable and rejects bitmaps that are missing or recycled.
 */
package com.talnemex.glide

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableWrapper
import android.graphics.drawable.TransitionDrawable
import android.os.Build
import androidx.core.graphics.drawable.WrappedDrawable
import com.bumptech.glide.load.DecodeFormat

object GlideHelper {
    private lateinit var applicationContext: Context

    /**
     * Computed once. TVs and devices whose memory class is at least 512 MB get 32-bit ARGB_8888,
     * and all others get 16-bit RGB_565. For example, a phone with memoryClass 256 and no large
     * heap gets RGB_565.
     */
    val decodeFormat: DecodeFormat by lazy {
        val context = applicationContext
        val pm = context.packageManager
        val isTv = pm != null && pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
        val isHighRamDevice =
            (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)
                ?.let {
                    // When the app requests a large heap, the larger limit is the one that
                    // applies.
                    val memory = if ((context.applicationInfo.flags and ApplicationInfo.FLAG_LARGE_HEAP) != 0) {
                        it.largeMemoryClass
                    } else {
                        it.memoryClass
                    }
                    memory >= 512
                }
                ?: false
        if (isTv || isHighRamDevice) {
            DecodeFormat.PREFER_ARGB_8888
        } else {
            DecodeFormat.PREFER_RGB_565
        }
    }

    fun init(context: Context) {
        applicationContext = context.applicationContext
    }

    @SuppressLint("NewApi")
    fun getValidBitmapDrawable(drawable: Drawable): Drawable? {
        val finalDrawable = unwrapDrawable(drawable) ?: return null
        val targetDrawable: Drawable? =
            when (finalDrawable) {
                is TransitionDrawable -> {
                    val layers = finalDrawable.numberOfLayers
                    // The last layer is the image a finished transition shows; a
                    // TransitionDrawable with no layers yields null.
                    if (layers > 0) finalDrawable.getDrawable(layers - 1) else null
                }
                else -> finalDrawable
            }
        return when {
            targetDrawable == null -> null
            // Rejects a BitmapDrawable whose bitmap is null or already recycled; drawables that
            // are not BitmapDrawables pass through unchanged.
            targetDrawable is BitmapDrawable && targetDrawable.bitmap?.isRecycled != false -> null
            else -> targetDrawable
        }
    }

    fun unwrapDrawable(drawable: Drawable): Drawable? {
        var newDrawable: Drawable? = drawable
        // Peels one wrapper per pass until the value is none of the three wrapper types; a null
        // inner drawable also ends the loop and is returned.
        while (true) {
            if (newDrawable is androidx.appcompat.graphics.drawable.DrawableWrapper) {
                newDrawable = (newDrawable as androidx.appcompat.graphics.drawable.DrawableWrapper).wrappedDrawable
                continue
            }

            when {
                newDrawable is WrappedDrawable -> newDrawable = (newDrawable as WrappedDrawable).wrappedDrawable
                // The platform DrawableWrapper exists only from API 23, hence the version check.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && newDrawable is DrawableWrapper -> {
                    val wrapper = newDrawable as DrawableWrapper?
                    newDrawable = wrapper?.drawable
                }
                else -> return newDrawable
            }
        }
    }
}
