/*
 * Drives FCM delivery under Robolectric. A real MessagingService receives a RemoteMessage whose
 * "action" data holds a JSON payload. The tests then check what the home screen shows or opens.
 */
package com.talnemex.push.fcm

import com.google.firebase.messaging.RemoteMessage
import com.talnemex.host.Host
import com.talnemex.smartphone.screens.about.AboutScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A push arrives as the host delivers it: MessagingService gets a RemoteMessage with an "action". */
@RunWith(RobolectricTestRunner::class)
class PushJobsTest {
    /**
     * The host settles after delivery, so that whatever the push starts is on screen before the
     * asserts run.
     */
    private fun push(host: Host, action: String): Host {
        val service = Robolectric.buildService(MessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("app@fcm").addData("action", action).build())
        return host.settle()
    }

    @Test
    fun aMessageIsShownAndItsOkOpensTheDeeplink() {
        // With a message, the push first shows that message, and the deeplink opens only after OK.
        val host = push(Host().home(), """{"message": "Now on air", "link": "talnemextv://about", "type": "deeplink"}""")
        assertTrue(host.screen(), host.texts().contains("Now on air"))
        host.tap("OK")
        assertEquals(host.screen(), AboutScreenActivity::class.java, host.activity?.javaClass)
    }

    @Test
    fun aPushWithoutMessageActsAtOnce() {
        val host = push(Host().home(), """{"link": "example.org/offers", "type": "browser"}""")
        assertTrue(host.screen(), host.screen().contains("outside the app: android.intent.action.VIEW http://example.org/offers"))
    }
}
