package com.talnemex.activity

import com.talnemex.host.Host
import com.talnemex.smartphone.screens.main.MainScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The program's start (J1, J2, J13): the launcher opens the main screen with the backend's main page. */
@RunWith(RobolectricTestRunner::class)
class LauncherActivityTest {
    @Test
    fun launcherOpensTheMainScreenWithTheMainPage() {
        val host = Host().launch().waitFor(3000)
        assertEquals(host.screen(), MainScreenActivity::class.java, host.activity?.javaClass)
        // a block of the stand-in's main page (stubs/mockserver/catalogue.json)
        assertTrue(host.screen(), host.texts().contains("New movies"))
    }
}
