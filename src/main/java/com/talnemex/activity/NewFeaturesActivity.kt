/*
 * Hosts the new-features layout. When the fragment signals it is done, it launches the main page
 * once, keeping the subscription so that onDestroy can cancel it.
 */
package com.talnemex.activity

import android.content.Intent
import android.os.Bundle
import com.talnemex.fragment.NewFeaturesFragment
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.v3.utils.MainPageLaunchHelper
import rx.Subscription

class NewFeaturesActivity : TvBaseActivity(), NewFeaturesFragment.FinishCallback {
    private var mainPageSubscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.NEW_FEATURES_ACTIVITY)
    }

    override fun onDestroy() {
        super.onDestroy()
        mainPageSubscription?.unsubscribe()
        mainPageSubscription = null
    }

    override fun onFinish() {
        // Repeated onFinish calls are ignored while a launch exists; the field is cleared only in
        // onDestroy.
        if (mainPageSubscription == null) {
            mainPageSubscription = MainPageLaunchHelper.launchMainPage(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results go first to the NewFeaturesFragment in pageContainer; default handling runs only
        // when no such fragment is found or it returns false.
        val handled = (supportFragmentManager.findFragmentById(ResourceIds.pageContainer) as? NewFeaturesFragment)
            ?.handleActivityResult(requestCode, resultCode, data) ?: false
        if (!handled) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
