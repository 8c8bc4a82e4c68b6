/*
 * Registers a cast session provider under a fixed category, the same one StbMediaRouteProvider
 * puts in its route filter. It creates a new StbSession for each session id the framework asks
 * for.
 */
package com.talnemex.smartphone.features.mediaroute

import android.content.Context
import com.google.android.gms.cast.framework.Session
import com.google.android.gms.cast.framework.SessionProvider

class StbSessionProvider(context: Context) : SessionProvider(context, category) {
    companion object {
        val category: String = "stb_category"
    }

    override fun createSession(sessionId: String): Session = StbSession(
        applicationContext = context,
        category = getCategory(),
        sessionId = sessionId
    )

    override fun isSessionRecoverable(): Boolean = true
}
