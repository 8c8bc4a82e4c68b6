/*
 * Wraps an Activity so that code depending on ViewContext can reach it.
 */
package com.talnemex.v3.view

import android.app.Activity

class ActivityViewContext(private val androidActivity: Activity) : ViewContext {

    override val activity: Activity
        get() = androidActivity
}
