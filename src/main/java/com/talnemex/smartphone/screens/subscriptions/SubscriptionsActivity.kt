/*
 * Builds the subscriptions screen when the activity is created. It hands the view a router, a
 * layout provider, the fragment manager and a dialog holder, then binds that view to a presenter
 * obtained through the activity lifecycle. The destroy observer is registered before the view is
 * set, so teardown is already in place when the first binding happens.
 */
package com.talnemex.smartphone.screens.subscriptions

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.talnemex.activity.TvBaseActivity
import com.talnemex.mvp.MvpLifecycle
import com.talnemex.mvp.activity.ActivityLayoutProvider
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.navigation.RouterImpl

class SubscriptionsActivity : TvBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val router = RouterImpl(this)
        val layoutProvider = ActivityLayoutProvider(this)
        val fragmentManager = supportFragmentManager
        val screenDialogsHolder = ScreenDialogsHolder(this, this)
        val view = SubscriptionsView(router, layoutProvider, fragmentManager, this, screenDialogsHolder)
        val mvpLifecycle = MvpLifecycle.withActivityLifecycle<SubscriptionsPresenter, SubscriptionsView>(this, "presenterKey") {
            SubscriptionsPresenter()
        }
        // Clears the view and stops observing once the activity is destroyed
        val destroyListener = object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    mvpLifecycle.clearView()
                    // The observer removes itself after clearing, so it does not keep the view
                    // reachable once the activity is gone.
                    lifecycle.removeObserver(this)
                }
            }
        }
        lifecycle.addObserver(destroyListener)
        // The view is attached last, after every dependency it needs has been constructed and the
        // teardown observer is registered.
        mvpLifecycle.setView(view)
    }
}
