/*
 * Robolectric tests of the first start: the launcher must show the new-features screen first, then
 * the main screen once Finish is activated by a tap or by the remote's centre key. Each assertion
 * passes host.screen() as its message, so a failure prints what was on the screen.
 */
package com.talnemex.activity

import android.view.KeyEvent
import com.talnemex.host.Host
import com.talnemex.smartphone.screens.main.MainScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The program's start: the init runs, a first launch shows the new features, then the main page. */
@RunWith(RobolectricTestRunner::class)
class LauncherActivityTest {
    @Test
    fun firstLaunchShowsTheNewFeaturesThenTheMainPage() {
        val host = Host().launch().waitUntil("Background playing")
        assertEquals(host.screen(), NewFeaturesActivity::class.java, host.activity?.javaClass)
        assertTrue(host.screen(), host.texts().contains("Background playing"))

        // scrollUp is passed because the awaited texts sit on the main screen's list, which is
        // searched from its top.
        host.tap("Finish").waitUntil("On air now", scrollUp = true)
        assertEquals(host.screen(), MainScreenActivity::class.java, host.activity?.javaClass)
        assertTrue(host.screen(), host.texts().containsAll(listOf("On air now", "New movies")))
    }

    @Test
    fun theRemotesCentreKeyOnFinishOpensTheMainPage() {
        val host = Host().launch().waitUntil("Background playing")
        val finish = host.find("Finish")!!
        // A key press is sent as a down event followed by an up event, the same pair a remote
        // produces, so the button reacts just as to a real centre press.
        finish.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        finish.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER))
        host.waitUntil("On air now", scrollUp = true)
        assertEquals(host.screen(), MainScreenActivity::class.java, host.activity?.javaClass)
    }
}
