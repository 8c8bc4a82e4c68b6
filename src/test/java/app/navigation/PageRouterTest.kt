/*
 * Robolectric tests of PageRouter.showPageInternal. A recording broadcast manager is installed
 * before each test and removed after it. Keys registered with registerAction must go out as local
 * broadcasts carrying the caller's extras and start nothing; keys registered with registerPage
 * must start the mapped activity from the caller, unless the caller is that activity's class and
 * implements PageListener, which then receives the page in place of a start. The result is true
 * only when the key was handled.
 */
package app.navigation

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import com.talnemex.utils.TvLocalBroadcastManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Where PageRouter sends a page: an action-only key as a local broadcast, an activity page to its activity. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PageRouterTest {
    class PlainActivity : Activity()

    /**
     * Records each onPageShow call as its page name and bundle, so a test can see which pages
     * reached it without starting anything.
     */
    class ListeningActivity : Activity(), PageRouter.PageListener {
        val shown = mutableListOf<Pair<String?, Bundle?>>()
        override fun onPageShow(pageName: String?, bundle: Bundle?) {
            shown += pageName to bundle
        }
    }

    /**
     * Keeps every sent intent and makes receiver registration a no-op, so a test sees what was
     * broadcast without any receiver being involved.
     */
    private class Broadcasts : TvLocalBroadcastManager() {
        val sent = mutableListOf<Intent>()
        override fun registerReceiver(receiver: BroadcastReceiver, filter: IntentFilter) {}
        override fun registerReceiverWithFlags(receiver: BroadcastReceiver, filter: IntentFilter, flags: Int) {}
        override fun unregisterReceiver(receiver: BroadcastReceiver) {}
        override fun sendBroadcast(intent: Intent) {
            sent += intent
        }
    }

    private val broadcasts = Broadcasts()
    private val plain = Robolectric.buildActivity(PlainActivity::class.java).get()

    @Before
    fun start() {
        // Resetting first drops a manager another test may have left behind; the After hook resets
        // again so this recorder does not leak into later tests.
        TvLocalBroadcastManager.reset()
        TvLocalBroadcastManager.init(broadcasts)
    }

    @After
    fun stop() = TvLocalBroadcastManager.reset()

    @Test
    fun actionOnlyKeyIsBroadcastWithTheCallersExtras() {
        PageRouter.registerAction("page_test_action")

        assertTrue(PageRouter.showPageInternal("page_test_action", plain, Bundle().apply { putInt("id", 7) }))
        val sent = broadcasts.sent.single { it.action == "page_test_action" }
        assertEquals(7, sent.getIntExtra("id", 0))
        // The page extra belongs only to activity starts (checked at 436), not to action
        // broadcasts.
        assertFalse(sent.hasExtra("page"))
        assertNull(shadowOf(plain).nextStartedActivity)

        // A key registered in neither way is not handled, so the result is false.
        assertFalse(PageRouter.showPageInternal("page_test_unregistered", plain))

        // without a broadcast manager the action is not sent
        TvLocalBroadcastManager.reset()
        // Once the manager is reset, the registered action is not handled, and the count staying
        // at 1 shows the earlier broadcast was not sent again.
        assertFalse(PageRouter.showPageInternal("page_test_action", plain))
        assertEquals(1, broadcasts.sent.count { it.action == "page_test_action" })
    }

    @Test
    fun activityPageStartsItsActivityUnlessThatActivityListens() {
        PageRouter.registerPage("page_test_plain", PlainActivity::class.java)
        PageRouter.registerPage("page_test_screen", ListeningActivity::class.java)

        assertTrue(PageRouter.showPageInternal("page_test_screen", plain))
        val started = shadowOf(plain).nextStartedActivity
        assertEquals(ListeningActivity::class.java.name, started.component?.className)
        assertEquals("page_test_screen", started.action)
        assertEquals("page_test_screen", started.getStringExtra("page"))

        val listening = Robolectric.buildActivity(ListeningActivity::class.java).get()
        // The caller here is a ListeningActivity, the class the key maps to, so the page is handed
        // to its onPageShow and nothing is started.
        assertTrue(PageRouter.showPageInternal("page_test_screen", listening))
        assertEquals(listOf("page_test_screen"), listening.shown.map { it.first })
        assertNull(shadowOf(listening).nextStartedActivity)
    }
}
