/*
 * Checks two start-time paths under Robolectric: a second launch after the first run still lands
 * on the main screen, and routing the geo-restriction key through PageRouter makes
 * GeoRestrictionActivity the host's current activity.
 */
package com.talnemex.smartphone.screens.noInternet

import app.navigation.PageRouter
import com.talnemex.app.AppConstants
import com.talnemex.host.Host
import com.talnemex.smartphone.screens.geoRestriction.GeoRestrictionActivity
import com.talnemex.smartphone.screens.main.MainScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Start-time screens: new features seen once, geo restriction. */
@RunWith(RobolectricTestRunner::class)
class StartScreensJobsTest {
    @Test
    fun newFeaturesSeenOnceThenGeoRestrictionOpensItsScreen() {
        val host = Host().home()
        assertEquals(host.screen(), MainScreenActivity::class.java, host.activity?.javaClass)
        // A second launch in the same test; the assertion below requires it to land on the main
        // screen again.
        val again = Host().launch().waitFor(1500)
        assertEquals(again.screen(), MainScreenActivity::class.java, again.activity?.javaClass)

        PageRouter.showPageInternal(AppConstants.GEO_RESTRICT, again.activity!!)
        // The host settles before its activity is read, so the check sees the screen the route
        // opened.
        again.settle()
        assertEquals(again.screen(), GeoRestrictionActivity::class.java, again.activity?.javaClass)
    }
}
