/*
 * Inflates a layout with no parent, installs it as the activity's content view, and returns the
 * inflated root.
 */
package com.talnemex.mvp.activity

import android.app.Activity
import android.view.View

class ActivityLayoutProvider(private val activity: Activity) : LayoutProvider {
    override fun inflate(layoutRes: Int): View {
        val inflated = activity.layoutInflater.inflate(layoutRes, null, false)
        activity.setContentView(inflated)
        return inflated
    }
}
