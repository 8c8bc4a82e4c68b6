/*
 * Resolves colors, dimensions, drawables and strings from resource ids through a View's or a
 * Context's resources, so both receivers get the same short calls.
 */
package com.talnemex.kotlin.extensions.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

/**
 * Uses the compat color lookup through the context, and falls back to the resources getter only
 * when the context is null.
 */
fun View.getViewColor(@ColorRes colorId: Int): Int =
    context?.getContextColor(colorId) ?: resources.getColor(colorId)

fun Context.getContextColor(@ColorRes colorId: Int): Int = ContextCompat.getColor(this, colorId)

fun Context.getDimensionPixelSize(@DimenRes resId: Int): Int = resources.getDimensionPixelSize(resId)

fun Context.getContextDrawable(@DrawableRes resId: Int): Drawable =
    getDrawable(resId)!!

fun Context.getContextString(@StringRes resId: Int): String = getString(resId)

fun Context.getContextStringFormatted(@StringRes resId: Int, vararg args: Any?): String =
    getString(resId, *args)

fun View.getViewString(@StringRes resId: Int): String = resources.getString(resId)

fun View.getViewStringFormatted(@StringRes resId: Int, vararg args: Any?): String =
    resources.getString(resId, *args)
