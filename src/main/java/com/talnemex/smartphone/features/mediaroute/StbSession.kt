/*
 * Cast-framework session for the set-top box. It only reports start, resume and end back to the
 * framework and does no remote work itself. Content is sent separately through sendUrl, which
 * passes a deeplink to SetTopBox.
 */
package com.talnemex.smartphone.features.mediaroute

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import com.google.android.gms.cast.framework.Session
import com.talnemex.app.TvApplication
import com.talnemex.smartphone.StringIds
import com.talnemex.stb.SetTopBox
import com.talnemex.utils.DebugLog

class StbSession(
    applicationContext: Context,
    category: String,
    sessionId: String
) : Session(applicationContext, category, sessionId) {
    private val stbName: String = TvApplication.instance.getString(StringIds.stb)

    /**
     * Logs the stopCasting flag, then reports the session as ended whatever the flag's value.
     */
    override fun end(stopCasting: Boolean) {
        DebugLog.log(this, "StbSession, end", stopCasting)
        notifySessionEnded(0)
    }

    override fun resume(bundle: Bundle) = notifySessionResumed(false)

    override fun start(bundle: Bundle) = notifySessionStarted(sessionIdKey)

    companion object {
        private val sessionIdKey = "stb_session.id"
        // Hands the deeplink to the box, then shows it in a long toast.
        fun sendUrl(deeplink: String) {
            DebugLog.log(StbSession::class.java, "sendToSTB:", deeplink)
            SetTopBox.open(deeplink)
            Toast.makeText(
                TvApplication.instance,
                "Sent to STB\n$deeplink",
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
