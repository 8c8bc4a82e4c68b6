/*
 * Robolectric tests of sharing text to the set-top box. The share target must be unavailable until
 * sign-in; after it, a link to the app's own site must reach the box in the app's deeplink scheme,
 * while any other link reaches it as written. extractSharedUrl is also checked on its own: it
 * picks the first link out of free text.
 */
package com.talnemex.activity

import android.content.Intent
import com.talnemex.features.auth.AuthManager
import com.talnemex.host.Host
import com.talnemex.stb.SetTopBox
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Sharing a link to the set-top box: offered once the account has a box, the site's links become app links. */
@RunWith(RobolectricTestRunner::class)
class SendToSTBActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun share(text: String) = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)

    @Test
    fun aSharedSiteLinkGoesToTheBoxAsADeeplink() {
        val host = Host().home()
        // Before sign-in no activity resolves a text/plain send intent, so the share target is not
        // offered.
        assertNull("no box before sign-in", app.packageManager.resolveActivity(share("x"), 0))
        AuthManager.signInByPassword("demo@example.com", "demo1234").subscribe({}, {})
        host.waitFor(2000)
        // Only entries received after this point are compared, so anything sent to the box earlier
        // is ignored.
        val sent = SetTopBox.received.size
        app.startActivity(share("Look at https://tv.example.com/movies/m-1 tonight").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        host.settle()
        app.startActivity(share("(see https://example.org/x)").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        host.settle()
        // The site link keeps only its path after the app scheme; the other link passes as
        // written, without the closing parenthesis that followed it in the text.
        assertEquals(listOf("talnemextv://movies/m-1", "https://example.org/x"), SetTopBox.received.drop(sent))
    }

    @Test
    fun extractSharedUrlTakesTheFirstLink() {
        fun url(text: String) = SendToSTBActivity.extractSharedUrl(share(text))
        assertEquals("https://a.b/c", url("see https://a.b/c now"))
        // Only the first link is taken, without the brackets around it; a later link is ignored.
        assertEquals("https://a.b/c", url("(https://a.b/c) and http://d.e"))
        assertEquals("http://a.b/c", url("http://a.b/c"))
        assertNull(url("no link here"))
    }
}
