/*
 * Handles calendar custom-event intents. The customAppUri extra is parsed, logged as a calendar
 * deeplink and routed through Deeplink, and the activity finishes in every case.
 */
package com.talnemex.activity

import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.talnemex.analytics.AnalyticsTracker
import com.talnemex.deeplink.Deeplink
import com.talnemex.v3.navigation.RouterImpl

class CalendarStartActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                "android.provider.calendar.action.HANDLE_CUSTOM_EVENT" == intent.action) {
            val customValue: String? = intent.getStringExtra("customAppUri")

            // If the extra is missing, nothing is sent or routed.
            customValue?.let {
                val customUri: Uri = Uri.parse(it)
                AnalyticsTracker.sendDeepLinkEvent("Deeplink", "calendar", customUri)
                Deeplink.handleUri(customUri, RouterImpl(this))
            }
        }

        // Runs on every path, so this activity only hands off and never stays open.
        finish()
    }

}
