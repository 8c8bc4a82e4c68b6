/*
 * Hosts the About screen. onCreate builds an AboutScreenView bound to this activity and gets an
 * AboutScreenPresenter through an activity-scoped MvpLifecycle under "presenterKey". It then
 * attaches the view; a lifecycle observer clears the view on destroy and then unregisters itself.
 */
package com.talnemex.smartphone.screens.about

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.talnemex.activity.TvBaseActivity
import com.talnemex.mvp.MvpLifecycle
import com.talnemex.mvp.activity.ActivityLayoutProvider
import com.talnemex.v3.navigation.RouterImpl

class AboutScreenActivity : TvBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built directly: toothpick-runtime 3 has no reflection and no factory exists for the view.
        val view = AboutScreenView(ActivityLayoutProvider(this), RouterImpl(this), this)
        val presenterLifecycle = MvpLifecycle.withActivityLifecycle<AboutScreenPresenter, AboutScreenView>(this, "presenterKey") { AboutScreenPresenter() }
        // Detaches the view and stops observing once the activity is destroyed
        val observer = object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    presenterLifecycle.clearView()
                    lifecycle.removeObserver(this)
                }
            }
        }
        // The observer is registered before setView, so the ON_DESTROY cleanup is already in place
        // when the view is attached.
        lifecycle.addObserver(observer)
        presenterLifecycle.setView(view)
    }
}
