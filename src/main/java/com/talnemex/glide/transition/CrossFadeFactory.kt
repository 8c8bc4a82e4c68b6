/*
 * Glide transition that fades a newly loaded image in over whatever the target currently shows.
 * One instance serves as both the factory and the transition. build returns the instance itself
 * for every data source, including memory-cache hits, so every load animates. crossFade wraps it
 * in DrawableTransitionOptions so it can be applied to a request.
 */
package com.talnemex.glide.transition

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.request.transition.TransitionFactory
import androidx.core.graphics.drawable.toBitmap
import androidx.core.graphics.drawable.toDrawable
import com.talnemex.glide.GlideHelper

class CrossFadeFactory private constructor(
    private val duration: Int,
    private val placeholder: Drawable?,
    private val isCrossFade: Boolean
) : TransitionFactory<Drawable>, Transition<Drawable> {
    override fun build(dataSource: DataSource?, isFirstResource: Boolean): Transition<Drawable> = this
    override fun transition(drawable: Drawable?, adapter: Transition.ViewAdapter?): Boolean {
        val targetDrawable = drawable?.let { GlideHelper.getValidBitmapDrawable(it) }

        // Returning false, when the new drawable is unusable or there is no adapter, lets Glide
        // set the resource on the target without animating.
        return if (targetDrawable != null && adapter != null) {
            // The starting layer is the target's current image, else the placeholder, else a
            // transparent ColorDrawable; each candidate is filtered through
            // getValidBitmapDrawable.
            val current = adapter.currentDrawable?.let { GlideHelper.getValidBitmapDrawable(it) }
                ?: placeholder?.let { GlideHelper.getValidBitmapDrawable(it) }
                ?: ColorDrawable(0)

            val width = targetDrawable.intrinsicWidth
            val height = targetDrawable.intrinsicHeight
            // The start image is redrawn to the new image's size so both layers match. For
            // example, a 48×48 placeholder shown before a 300×200 image becomes a 300×200 bitmap.
            // A ColorDrawable reports no intrinsic size, so it is always redrawn whenever the
            // target has a positive size.
            val fadeDrawable = if (width > 0 && height > 0 &&
                (current.intrinsicWidth != width || current.intrinsicHeight != height)
            ) {
                current.toBitmap(width, height).toDrawable(adapter.view.resources)
            } else {
                current
            }

            val allDrawables = arrayOf(fadeDrawable, targetDrawable)

            val transition = TransitionDrawable(allDrawables)
            // With cross-fading off, the old layer stays opaque while the new one fades in over
            // it.
            transition.isCrossFadeEnabled = isCrossFade
            transition.startTransition(duration)
            adapter.setDrawable(transition)
            true
        } else {
            false
        }
    }

    companion object {
        fun crossFade(
            durationMs: Int,
            placeholder: Drawable? = null,
            isCrossFade: Boolean = false
        ): DrawableTransitionOptions {
            return DrawableTransitionOptions().transition(CrossFadeFactory(durationMs, placeholder, isCrossFade))
        }
    }
}
