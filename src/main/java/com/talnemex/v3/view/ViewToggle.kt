/*
 * Switches between a primary view and a secondary view; either one may be null, and a null view is
 * skipped.
 */
package com.talnemex.v3.view

import android.view.MotionEvent
import android.view.View
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.v3.contract.ChangePinCodeLoadingView

class ViewToggle(private val primaryView: View?, private val secondaryView: View? = null) : ChangePinCodeLoadingView {

    init {
        // Consuming every touch stops taps on the primary view from reaching the views beneath it.
        primaryView?.setOnTouchListener { view, event -> consumeTouch(view, event) }
    }

    private fun consumeTouch(view: View, event: MotionEvent) = true

    override fun showPrimary() {
        primaryView?.setVisible(true)
        secondaryView?.setVisible(false)
    }

    override fun showSecondary() {
        primaryView?.setVisible(false)
        secondaryView?.setVisible(true)
    }
}
