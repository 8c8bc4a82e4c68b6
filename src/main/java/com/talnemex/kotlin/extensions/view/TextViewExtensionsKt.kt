/*
 * Shows or hides a TextView according to its content, and sets its start and end compound
 * drawables, each passed through tintDrawable with one shared tint.
 */
@file:JvmName("TextViewExtensionsKt")

package com.talnemex.kotlin.extensions.view

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import app.android.drawable.tintDrawable

fun TextView.setTextOrGone(text: CharSequence?) {
    // The view is visible only for non-null, non-blank text and GONE otherwise (through
    // View.isVisible); the text is assigned even when the view is hidden.
    isVisible = text?.isNotBlank() ?: false
    this.text = text
}

fun TextView.setTextResOrGone(@StringRes res: Int?) {
    // A null id hides the view and leaves the current text in place.
    res?.let(::setText)
    isVisible = res != null
}

/**
 * Ensure that parameters are aligned with [TextViewCompat] methods.
 */
fun TextView.setCompoundDrawableResources(
    @DrawableRes startRes: Int? = null,
    @DrawableRes endRes: Int? = null,
    tint: ColorStateList? = null
) {
    return setCompoundDrawablesTinted(
        startRes?.let { ContextCompat.getDrawable(context, it) },
        endRes?.let { ContextCompat.getDrawable(context, it) },
        tint
    )
}

/**
 * Ensure that parameters are aligned with [TextViewCompat] methods.
 */
fun TextView.setCompoundDrawablesTinted(
    start: Drawable? = null,
    end: Drawable? = null,
    tint: ColorStateList? = null
) {
    // Relative placement puts start on the left in LTR and on the right in RTL; the top and bottom
    // slots are always set to null, clearing any drawables already there.
    TextViewCompat.setCompoundDrawablesRelative(
        this,
        start?.tintDrawable(tint),
        null,
        end?.tintDrawable(tint),
        null
    )
}
