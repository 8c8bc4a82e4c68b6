package com.talnemex.activity

import com.talnemex.host.Host
import com.talnemex.smartphone.screens.main.MainScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The program's start (J1, J2, J13): the init runs, a first launch shows the new features, then the main page. */
@RunWith(RobolectricTestRunner::class)
class LauncherActivityTest {
    @Test
    fun firstLaunchShowsTheNewFeaturesThenTheMainPage() {
        val host = Host().launch().waitUntil("Background playing")
        assertEquals(host.screen(), NewFeaturesActivity::class.java, host.activity?.javaClass)
        assertTrue(host.screen(), host.texts().contains("Background playing"))

        host.tap("Finish").until { texts().containsAll(listOf("On air now", "New movies")) }
        assertEquals(host.screen(), MainScreenActivity::class.java, host.activity?.javaClass)
        assertTrue(host.screen(), host.texts().containsAll(listOf("On air now", "New movies")))
    }
}
