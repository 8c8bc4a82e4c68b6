/*
 * On ON_DESTROY, calls clearView on the bound MvpLifecycle and unregisters itself from the
 * activity's lifecycle. Both lateinit fields must be assigned before that event arrives, or
 * reading them throws.
 */
package com.talnemex.mvp.extensions

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.talnemex.mvp.MvpLifecycle

class BindMvpObserver : LifecycleEventObserver {
    lateinit var mvpLifecycle: MvpLifecycle<*, *>
    lateinit var activity: FragmentActivity

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            mvpLifecycle.clearView()
            activity.lifecycle
                    .removeObserver(this)
        }
    }
}
