package com.talnemex.smartphone.features.mediaroute

import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuItemCompat
import androidx.mediarouter.app.MediaRouteActionProvider
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import com.talnemex.features.auth.AuthManager
import com.talnemex.host.Host
import com.talnemex.smartphone.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The set-top-box media route (J35): offered once the account has a box that takes remote play. */
@RunWith(RobolectricTestRunner::class)
class StbMediaRouteTest {
    @Test
    fun theBoxRouteIsOfferedAfterSignInWithARemoteCapableBox() {
        val host = Host().home()
        val router = MediaRouter.getInstance(RuntimeEnvironment.getApplication())
        val selector = MediaRouteSelector.Builder().addControlCategory(StbSessionProvider.category).build()
        router.addCallback(selector, object : MediaRouter.Callback() {}, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY)
        assertTrue(router.routes.none { it.id.endsWith("stb_route") })

        AuthManager.signInByPassword("demo@example.com", "demo1234").subscribe({}, {})
        host.waitFor(2500)
        assertEquals(listOf("Set-top box"), router.routes.filter { it.matchesSelector(selector) }.map { it.name })
    }

    /** The player's route item shows once the box's route is found (discovery as the Cast framework asks it); no Cast device here. */
    @Test
    fun thePlayersRouteItemOffersTheBox() {
        val host = Host().home().signIn().tap("channel_name").waitUntil("01:00")
        val item = host.activity!!.findViewById<Toolbar>(R.id.playerToolbar).menu.findItem(R.id.action_cast_button)
        val selector = (MenuItemCompat.getActionProvider(item) as MediaRouteActionProvider).routeSelector
        val router = MediaRouter.getInstance(RuntimeEnvironment.getApplication())
        router.addCallback(selector, object : MediaRouter.Callback() {}, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY)
        host.waitFor(500)
        assertTrue(item.isVisible)
        assertEquals(listOf("Set-top box"), router.routes.filter { it.matchesSelector(selector) }.map { it.name })
    }
}
