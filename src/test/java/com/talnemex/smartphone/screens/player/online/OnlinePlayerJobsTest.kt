package com.talnemex.smartphone.screens.player.online

import android.provider.CalendarContract
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.talnemex.api.AccessTokenStore
import com.talnemex.host.Host
import com.talnemex.smartphone.R
import com.talnemex.v3.navigation.RouterImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** The online player with content details (J27) and the access rules it keeps, run from the main page. */
@RunWith(RobolectricTestRunner::class)
class OnlinePlayerJobsTest {
    /** The stand-in's streams play a minute long: a shown duration of 01:00 means the stream plays. */
    private fun Host.plays() = texts().contains("01:00")

    @Before
    fun signedOut() = AccessTokenStore.clearAccessToken()

    @Test
    fun channelFromMainPagePlaysWithItsDetails() {
        val host = Host().home().tap("channel_name").waitFor(3000)
        assertTrue(host.screen(), host.texts().any { it.startsWith("News around the clock.") })
        assertTrue(host.screen(), host.plays())
    }

    @Test
    fun freeMovieShowsDetailsAndPlaysOnPlay() {
        val host = Host().home().tap("The Long Road").waitFor(1500)
        assertTrue(host.screen(), host.texts().contains("Directors: Paul Stone"))
        assertFalse(host.screen(), host.plays())
        host.tap("Play").waitFor(2500)
        assertTrue(host.screen(), host.plays())
    }

    @Test
    fun paidMovieOffersAccessInsteadOfTheStream() {
        val host = Host().home().tap("Premiere").waitFor(2000)
        assertTrue(host.screen(), host.texts().containsAll(listOf("Subscribe to watch this content", "Sign in", "£3.99")))
        assertFalse(host.screen(), host.texts().contains("Play") || host.plays())
    }

    @Test
    fun sleepTimerIsSetAndCanceledFromTheOptions() {
        val host = Host().home().tap("The Long Road").waitFor(1500).tap("Play").waitFor(2500)
        host.tap("Options").tap("Sleep timer").tap("10 minutes")
        assertEquals("Sleep timer set 10 minutes", ShadowToast.getTextOfLatestToast())
        host.tap("Options").tap("Sleep timer").tap("Disable")
        assertEquals("Sleep timer canceled", ShadowToast.getTextOfLatestToast())
    }

    /** A user with a security PIN (the stand-in's pin@example.com, PIN 1234) types it before the offer opens. */
    @Test
    fun subscribeOfferAsksThePinFirst() {
        val host = Host().home()
        RouterImpl(host.activity as FragmentActivity).showSignIn()
        host.settle().type("phoneNumberField", "pin@example.com").type("passwordField", "demo1234").tap("Sign in").waitFor(1500)
        host.tap("Premiere").waitFor(2000).tap("Subscribe").waitFor(1000)
        assertTrue(host.screen(), host.find("digit2") != null)
        val offer = host.activity
        listOf("digit2", "digit3", "digit4", "digit5").forEach { host.tap(it) }
        host.waitFor(1500)
        assertTrue(host.screen(), host.find("digit2") == null && host.activity !== offer)
    }

    /** J37: the reminder of a future match goes into the system calendar, with the app's link to its channel. */
    @Test
    fun aFutureMatchReminderGoesIntoTheCalendar() {
        val host = Host().home().open("talnemextv://matches/mt-4").waitFor(2000)
        val details = host.activity!!.findViewById<View>(R.id.playerDetailsContainer)
        details.findViewById<View>(R.id.event_type_icon).performClick()
        host.waitFor(2000)
        val events = RuntimeEnvironment.getApplication().contentResolver
            .query(CalendarContract.Events.CONTENT_URI, null, null, null, null)!!
        assertTrue(events.moveToFirst())
        val link = events.getString(events.getColumnIndexOrThrow(CalendarContract.Events.DESCRIPTION))
        assertTrue(link, link.contains("/channels/ch-3"))
    }
}
