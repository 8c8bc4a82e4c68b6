/*
 * Sends two broadcasts to the running app and checks their effect. An install-referrer intent,
 * limited to this package, must leave its referrer extra in ReferrerStore. An explicit intent
 * naming the URL receiver must open WebViewActivity.
 */
package com.talnemex.utils

import android.content.ComponentName
import android.content.Intent
import com.talnemex.externallink.WebViewActivity
import com.talnemex.host.Host
import com.talnemex.referrers.ReferrerStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Broadcasts from outside: the install referrer and a URL to open. */
@RunWith(RobolectricTestRunner::class)
class ReceiversJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun installReferrerIsKept() {
        val host = Host().home()
        // setPackage limits delivery to this app's receivers; the referrer string is the value
        // read back below.
        app.sendBroadcast(Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.packageName).putExtra("referrer", "utm_source=mail"))
        // The store is read only after the host settles, once the broadcast has been handled.
        host.settle()
        assertEquals("utm_source=mail", ReferrerStore.getReferrer(app))
    }

    @Test
    fun aUrlBroadcastOpensTheWebPageInTheApp() {
        val host = Host().home()
        // another app names the receiver: Android delivers only to an exported one
        val receiver = ComponentName(app.packageName, "com.talnemex.utils.UrlOpenReceiver")
        assertTrue(app.packageManager.getReceiverInfo(receiver, 0).exported)
        app.sendBroadcast(Intent().setComponent(receiver).putExtra("url", "https://example.org/news").putExtra(Intent.EXTRA_TITLE, "News"))
        host.settle()
        assertEquals(host.screen(), WebViewActivity::class.java, host.activity?.javaClass)
    }
}
