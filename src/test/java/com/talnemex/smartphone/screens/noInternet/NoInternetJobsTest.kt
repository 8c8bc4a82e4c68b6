package com.talnemex.smartphone.screens.noInternet

import androidx.fragment.app.FragmentActivity
import app.mockserver.MockServerLauncher
import app.settings.SettingsHolder
import com.talnemex.cache.ApiDefinedPagesCache
import com.talnemex.host.Host
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.main.MainScreenActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.HttpURLConnection
import java.net.URL

/** No-internet fallback: with the backend stand-in stopped, the start ends on the no-internet page. */
@RunWith(RobolectricTestRunner::class)
class NoInternetJobsTest {
    private fun Host.page() = (activity as? FragmentActivity)?.supportFragmentManager?.findFragmentById(R.id.contentContainer)

    /** Waits until the stand-in answers (or, with [up] false, no longer does). */
    private fun standIn(up: Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end && runCatching {
                (URL(SettingsHolder.apiUrl().value).openConnection() as HttpURLConnection).responseCode
            }.isSuccess != up) Thread.sleep(100)
    }

    /** Starts the app with the stand-in stopped: it ends on the no-internet page. */
    private fun noInternet(): Host {
        // The app starts the stand-in on a thread of its own: once it answers, it is stopped.
        standIn(true)
        MockServerLauncher.stop()
        ApiDefinedPagesCache.reset() // pages an earlier test in this process loaded: a new process has none
        val host = Host().home().waitFor(1000)
        assertEquals(host.screen(), MainScreenActivity::class.java, host.activity?.javaClass)
        assertEquals(host.screen(), NoInternetFragment::class.java, host.page()?.javaClass)
        return host
    }

    @Test
    fun withoutTheBackendTheStartShowsNoInternet() {
        noInternet()
    }

    @Test
    fun retryShowsTheMainPageOnceTheBackendIsBack() {
        val host = noInternet()
        MockServerLauncher.start()
        standIn(true)
        host.tap("retry").waitUntil("TV channels")
        assertEquals(host.screen(), MainScreenActivity::class.java, host.activity?.javaClass)
        assertTrue(host.screen(), host.texts().containsAll(listOf("TV channels", "News 24")))
    }

    @After
    fun restartTheStandIn() = MockServerLauncher.start()
}
