/*
 * Watches an activity's lifecycle and, on destroy, clears the view held by the MvpLifecycle, then
 * unregisters itself so it acts at most once.
 */
package com.talnemex.smartphone.screens.productDetails

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.talnemex.mvp.MvpLifecycle

class MvpLifecycleObserver(
    private val lifecycle: MvpLifecycle<*, *>,
    private val activity: FragmentActivity
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            lifecycle.clearView()
            // Removing this observer from within its own callback stops any further events
            // reaching it.
            activity.lifecycle.removeObserver(this)
        }
    }
}
