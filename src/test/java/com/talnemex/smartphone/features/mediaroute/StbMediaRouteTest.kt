package com.talnemex.smartphone.features.mediaroute

import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import com.talnemex.features.auth.AuthManager
import com.talnemex.host.Host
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
}
