/*
 * Hosts the purchases screen directly in an activity. onCreate builds a PurchasesView, gets a
 * PurchasesPresenter through MvpLifecycle under "presenterKey" with a factory lambda that creates
 * a new presenter, and attaches the view. A lifecycle observer detaches the view on ON_DESTROY and
 * then unregisters itself.
 */
package com.talnemex.smartphone.screens.purchases

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.talnemex.activity.TvBaseActivity
import com.talnemex.mvp.MvpLifecycle
import com.talnemex.mvp.activity.ActivityLayoutProvider
import com.talnemex.v3.navigation.RouterImpl

class PurchasesActivity : TvBaseActivity() {
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val view = PurchasesView(ActivityLayoutProvider(this), RouterImpl(this), this)
        val mvpLifecycle = MvpLifecycle.withActivityLifecycle<PurchasesPresenter, PurchasesView>(
            this,
            "presenterKey"
        ) {
            PurchasesPresenter()
        }
        val observer = object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                // Clearing the view on destroy keeps the presenter from holding a view built on
                // this activity after the activity is gone.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    mvpLifecycle.clearView()
                    lifecycle.removeObserver(this)
                }
            }
        }
        lifecycle.addObserver(observer)
        mvpLifecycle.setView(view)
    }
}
