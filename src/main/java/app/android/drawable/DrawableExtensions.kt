/*
 * Wraps and mutates a drawable before tinting it, so the tint list does not reach drawables
 * sharing its state.
 */
package app.android.drawable

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat

fun Drawable.tintDrawable(list: ColorStateList?) =
    DrawableCompat.wrap(this)
        .mutate()
        .also { DrawableCompat.setTintList(it, list) }
