package com.talnemex.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.talnemex.libcommonutils.AnalyticsHelper
import com.talnemex.referrers.ReferrerStore

/**
 * Stores the install referrer of each received campaign broadcast and forwards a copy of it.
 */
class CampaignReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        // Keeps the install referrer, then passes on a new Intent copied from the received one.
        intent?.getStringExtra("referrer")?.let { ReferrerStore.saveReferrer(it, context) }
        AnalyticsHelper.forwardCampaignIntent(context, Intent(intent))
    }
}
