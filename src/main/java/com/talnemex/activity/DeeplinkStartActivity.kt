/*
 * Sends the VIEW intent's data URI and extras to Deeplink for routing.
 */
package com.talnemex.activity

import com.talnemex.deeplink.Deeplink
import com.talnemex.v3.navigation.RouterImpl

class DeeplinkStartActivity : DeeplinkStartActivityBase() {
    override fun handleDeeplink() {
        Deeplink.handleUriWithExtras(intent.data, intent.extras, RouterImpl(this))
    }
}
