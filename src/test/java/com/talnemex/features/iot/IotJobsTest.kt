/*
 * Opens home and subscribes to IotManager's pages, keeping each list of page names it emits. It
 * signs in by password and later signs out, waiting a fixed time after each before checking the
 * IoT user's state and the newest page list. Both sign-in and sign-out subscribe with empty
 * handlers, so a failure in either shows only through the assertions.
 */
package com.talnemex.features.iot

import com.talnemex.features.auth.AuthManager
import com.talnemex.host.Host
import com.talnemex.iotmppdata.IotApi
import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.v3.interactors.profile.SignOutInteractor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Smart home: signing in signs the IoT user in, its devices bring the three drawer pages, signing out clears them. */
@RunWith(RobolectricTestRunner::class)
class IotJobsTest {
    @Test
    fun signInBringsTheIotPagesAndSignOutClearsThem() {
        val host = Host().home()
        val pages = ArrayList<List<String>>()
        IotManager.observeIotPages().subscribe { list -> pages += list.map { it.name } }
        AuthManager.signInByPassword("demo@example.com", "demo1234").subscribe({}, {})
        host.waitFor(2000)
        assertTrue(IotApi.User.isAuthorized())
        // Only the newest emission is checked, so lists emitted on the way are not held to these
        // names.
        assertEquals(listOf("Smart home", "Automation", "Devices"), pages.last())

        SignOutInteractor().interact(RxUseCases()).subscribe({}, {})
        host.waitFor(1500)
        assertFalse(IotApi.User.isAuthorized())
        // After sign-out the newest emission is an empty list rather than no emission at all.
        assertEquals(emptyList<String>(), pages.last())
    }
}
