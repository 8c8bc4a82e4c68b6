package com.talnemex.smartphone.features.mediaroute

import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import com.talnemex.api.AccessTokenStore
import com.talnemex.features.auth.AuthManager
import com.talnemex.host.Host
import com.talnemex.utils.CastHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The set-top-box media route: offered once the account has a box that takes remote play. The media router
 * outlives a test's app, so the test that looks for the box before sign-in runs first.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class StbMediaRouteTest {
    @Before
    fun signedOut() = AccessTokenStore.clearAccessToken()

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

    /** The player's route item offers the TV and the box beside it; choosing the box starts the box's session. */
    @Test
    fun thePlayersRouteItemOffersTheBoxAndStartsItsSession() {
        val host = Host().home().signIn().tap("channel_name").waitUntil("01:00")
        host.tap("Cast. Disconnected").waitUntil("Set-top box")
        assertTrue(host.screen(), host.texts().containsAll(listOf("Living room TV", "Set-top box")))
        host.tap("Set-top box")
        assertTrue(CastHelper.getCastContext()!!.sessionManager.currentSession is StbSession)
    }
}
