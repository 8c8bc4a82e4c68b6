/*
 * Handles intercepted web links by taking the host out of the URL, logging the link and routing it
 * as a deeplink.
 */
package com.talnemex.activity

import android.net.Uri
import com.talnemex.analytics.AnalyticsTracker
import com.talnemex.deeplink.Deeplink
import com.talnemex.v3.navigation.RouterImpl

class HttpStartActivity : DeeplinkStartActivityBase() {
    override fun handleDeeplink() {
        val intentData = intent.data

        if (intentData != null) {
            // Drop the "authority/" part so the rest is handled as a deeplink
            val urlWithoutServer = intentData.toString().replace(intentData.authority + "/", "")
            val uri = Uri.parse(urlWithoutServer)
            // Uses "interceptLink" when there is no from query parameter.
            val from = uri.getQueryParameter("from") ?: "interceptLink"
            // Analytics gets the URI as received, not the rewritten one.
            AnalyticsTracker.sendDeepLinkEvent("Deeplink", from, intentData)
            Deeplink.handleUriWithExtras(uri, intent.extras, RouterImpl(this))
        }
    }
}
