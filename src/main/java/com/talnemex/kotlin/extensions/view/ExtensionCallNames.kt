package com.talnemex.kotlin.extensions.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.LayoutRes

/*
 * The names callers use for the helpers of ResourceExtensionsKt, ViewGroupExtensionsKt and
 * EditTextExtensionsKt; each does what the helper it calls does.
 */

fun Context.color(@ColorRes colorId: Int): Int = getContextColor(colorId)

fun Context.getDimensionPixelSize2(@DimenRes resId: Int): Int = getDimensionPixelSize(resId)

fun ViewGroup.inflate2(@LayoutRes layoutRes: Int): View = inflate(layoutRes)

fun EditText.onTextChanged2(onTextChanged: (text: String?) -> Unit) = onTextChanged(onTextChanged)
