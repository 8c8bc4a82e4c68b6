/*
 * Inflates each layout into one reused FrameLayout after clearing its children, and returns that
 * FrameLayout, because attachToRoot inflation returns the root.
 */
package com.talnemex.mvp.activity

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

open class InflaterLayoutProvider(private val inflater: LayoutInflater) : LayoutProvider {
    val rootView = FrameLayout(inflater.context)

    override fun inflate(layoutRes: Int): View {
        rootView.removeAllViews()
        return inflater.inflate(layoutRes, rootView, true)
    }
}
