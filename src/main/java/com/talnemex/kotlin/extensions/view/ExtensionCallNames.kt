package com.talnemex.kotlin.extensions.view

import android.content.Context
import androidx.annotation.ColorRes

/*
 * The name callers use for ResourceExtensionsKt's getContextColor.
 */

fun Context.color(@ColorRes colorId: Int): Int = getContextColor(colorId)
