package com.talnemex.v3.navigation

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.navigation.PageRouter
import com.talnemex.app.AppConstants
import com.talnemex.host.Host
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.about.AboutScreenActivity
import com.talnemex.smartphone.screens.main.MainScreenActivity
import com.talnemex.smartphone.screens.paymentFlow.PaymentFlowActivity
import com.talnemex.utils.TvLocalBroadcastManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** In-app routing: page keys open their activity, their fragment inside the main screen, or go out as a broadcast. */
@RunWith(RobolectricTestRunner::class)
class NavigationJobsTest {
    private fun Host.page() = (activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.contentContainer)

    @Test
    fun pageKeysOpenWhatTheyAreRegisteredFor() {
        val host = Host().home()
        val main = host.activity!!

        // an activity page
        assertTrue(PageRouter.showPageInternal(AppConstants.ABOUT, main))
        host.settle()
        assertEquals(host.screen(), AboutScreenActivity::class.java, host.activity?.javaClass)
        host.back()

        // a fragment page: shown inside the running main screen, no second activity
        assertTrue(PageRouter.showPageInternal(AppConstants.RADIO, main))
        host.settle()
        assertEquals(host.screen(), main, host.activity)
        assertEquals(host.screen(), "RadioStationsFragment", host.page()?.javaClass?.simpleName)

        // a page by id, asked for by local broadcast, loads that API page into the main screen
        RouterImpl(main).broadcastShowById("pg-movies")
        host.settle().waitFor(1000)
        assertEquals(host.screen(), main, host.activity)
        assertTrue(host.screen(), host.texts().contains("Laugh Again"))

        // an action-only key goes out as a local broadcast with the caller's extras
        val got = ArrayList<Intent>()
        TvLocalBroadcastManager.get().registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { got += intent }
        }, IntentFilter(AppConstants.WEB_VIEW))
        assertTrue(PageRouter.showPageInternal(AppConstants.WEB_VIEW, main, Bundle().apply { putString("url", "http://x/") }))
        host.settle()
        assertEquals("http://x/", got.single().getStringExtra("url"))
        assertEquals(main, host.activity)
    }

    /** The ad player's "disable ads" opens the products that switch ads off (the add-on of config adsDisableProductId). */
    @Test
    fun disableAdsOpensTheProductsSelection() {
        val host = Host().home()
        RouterImpl(host.activity!!).showDisableAds()
        host.settle().waitUntil("Basic")
        assertEquals(host.screen(), PaymentFlowActivity::class.java, host.activity?.javaClass)
        assertTrue(host.screen(), host.texts().containsAll(listOf("Disable ads", "Basic", "Sport")))
    }
}
