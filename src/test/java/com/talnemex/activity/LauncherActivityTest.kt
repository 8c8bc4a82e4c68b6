package com.talnemex.activity

import com.talnemex.host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The program's start (J1, J2): the init runs, and a first launch picks the new-features page. */
@RunWith(RobolectricTestRunner::class)
class LauncherActivityTest {
    @Test
    fun firstLaunchOpensTheNewFeatures() {
        val host = Host().launch().waitFor(2000)
        assertEquals(host.screen(), NewFeaturesActivity::class.java, host.activity?.javaClass)
        assertTrue(host.screen(), host.texts().contains("Background playing"))
    }
}
