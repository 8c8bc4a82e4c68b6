package com.talnemex.smartphone.features.mediaroute

import android.content.Context
import com.google.android.gms.cast.framework.o
import com.google.android.gms.cast.framework.r

class StbSessionProvider(context: Context) : r(context, category) {
    companion object {
        /**
         * Shared with the route intent filter in StbMediaRouteProvider; changing it on one side
         * breaks the match.
         */
        val category: String = "stb_category"
    }

    override fun a(sessionId: String?): o = StbSession(
        applicationContext = c(),
        category = b(),
        sessionId = sessionId
    )

    override fun d(): Boolean = true
}
