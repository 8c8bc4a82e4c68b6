/*
 * Hosts the offline player screen and wires a presenter and a view through MvpLifecycle. onCreate
 * builds the view with a router and a layout provider, creates the presenter from the "id" intent
 * extra, attaches the view and registers an observer that clears it on destroy. Back presses, key
 * presses and configuration changes go to the presenter or view first, with the normal activity
 * behavior as the fallback.
 */
package com.talnemex.smartphone.screens.player.offline

import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.talnemex.activity.TvBaseActivity
import com.talnemex.mvp.MvpLifecycle
import com.talnemex.mvp.activity.ActivityLayoutProvider
import com.talnemex.v3.navigation.RouterImpl

class OfflinePlayerScreenActivity : TvBaseActivity() {

    /**
     * Set at the end of onCreate, and the overrides below depend on it being set.
     */
    private lateinit var mvp: MvpLifecycle<OfflinePlayerScreenPresenter, OfflinePlayerScreenView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layoutProvider = ActivityLayoutProvider(this)
        val router = RouterImpl(this)
        val view = OfflinePlayerScreenView(this, router, layoutProvider)
        val mvpLifecycle: MvpLifecycle<OfflinePlayerScreenPresenter, OfflinePlayerScreenView> =
            MvpLifecycle.withActivityLifecycle<OfflinePlayerScreenPresenter, OfflinePlayerScreenView>(this, "presenterKey") {
                // The "id" extra is required: a missing intent, extras bundle or string makes the
                // !! throw.
                OfflinePlayerScreenPresenter(intent?.extras?.getString("id")!!)
            }.also {
                // Releases the view when the activity is destroyed
                val observer = object : LifecycleEventObserver {
                    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                        if (event == Lifecycle.Event.ON_DESTROY) {
                            it.clearView()
                            // The observer removes itself, so it runs only for this activity's
                            // destroy.
                            this@OfflinePlayerScreenActivity.lifecycle.removeObserver(this)
                        }
                    }
                }
                this@OfflinePlayerScreenActivity.lifecycle.addObserver(observer)
            }
        mvpLifecycle.setView(view)
        mvp = mvpLifecycle
    }

    override fun onBackPressed() {
        // A missing presenter counts as not handled, so the default back behavior runs.
        val handled = mvp.getPresenter()?.onBackPressed() == true
        if (!handled) super.onBackPressed()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The view handles the key first, and super runs only when the view is absent or returns
        // false.
        return mvp.getView()?.onKeyDown(keyCode, event) == true || super.onKeyDown(keyCode, event)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mvp.getView()?.onConfigurationChanged(newConfig)
    }
}
