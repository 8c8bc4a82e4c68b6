package com.talnemex.kotlin.extensions.view

import android.view.View

/**
 * Call form of [isVisible]: true shows the view, false makes it GONE.
 */
fun View.setVisible(visible: Boolean) {
    isVisible = visible
}

/**
 * Call form of [isInvisible]: true makes the view INVISIBLE (keeping its space), false VISIBLE.
 */
fun View.setInvisible(invisible: Boolean) {
    isInvisible = invisible
}
