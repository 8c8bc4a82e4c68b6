/*
 * Runs a block now if the ActivityTracker has an activity; otherwise it defers the block to the
 * next onActivityReady callback, using a listener that runs only once.
 */
package com.talnemex.utils.lifecycle.helpers

import android.app.Activity
import com.talnemex.utils.lifecycle.ActivityTracker

object ActivityReadyRunner {
fun runWhenActivityReady(block: () -> Unit) {
    val tracker = ActivityTracker.getInstance()
    if (tracker.isActivityMissing()) {
        tracker.addLifecycleListener(object : ActivityTracker.LifecycleListener() {
            override fun onActivityReady(activity: Activity) {
                // The listener unregisters itself before running the block, so the block runs once
                // even if more activities become ready later.
                ActivityTracker.getInstance().removeLifecycleListener(this)
                block()
            }
        })
    } else block()
}
}
