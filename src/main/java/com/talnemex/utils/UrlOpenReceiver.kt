/*
 * Opens a URL from a broadcast through UrlContentHelper, using the activity currently held, or
 * else the receiving context if it is an activity.
 */
package com.talnemex.utils

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.talnemex.externallink.UrlContentHelper
import com.talnemex.utils.lifecycle.ActivityHolder

class UrlOpenReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        val defaultBrowser = intent?.getBooleanExtra("default_browser", false) ?: false
        val url = intent?.getStringExtra("url") ?: intent?.getStringExtra("target") ?: ""
        val activity = ActivityHolder.current() ?: context as? Activity
        // The broadcast is ignored if the URL is blank or no activity is found. "target" is read
        // only when "url" is absent.
        if (url.isNotBlank() && activity != null) {
            UrlContentHelper.showContentByUrl(activity, url, defaultBrowser, intent?.getStringExtra(Intent.EXTRA_TITLE))
        }
    }
}
