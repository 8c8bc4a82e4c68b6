/*
 * Reads one theme attribute as a color, falling back to a default, and recycles the
 * single-attribute TypedArray once the block has produced its value.
 */
package com.talnemex.libcommonutils.theme

import android.content.res.Resources
import android.content.res.TypedArray

fun Resources.Theme.getThemeColor(attr: Int, defaultColor: Int) = withStyledAttributes(attr) {
    it.getColor(0, defaultColor)
}

private fun <T> Resources.Theme.withStyledAttributes(
    attr: Int,
    block: (TypedArray) -> T
): T = obtainStyledAttributes(intArrayOf(attr)).let {
    block(it).also { _ ->
        it.recycle()
    }
}
