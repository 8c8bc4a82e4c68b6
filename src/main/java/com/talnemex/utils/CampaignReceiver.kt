package com.talnemex.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.talnemex.libcommonutils.AnalyticsHelper

/**
 * Forwards a copy of each received campaign broadcast.
 */
class CampaignReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        // Passes on a new Intent copied from the received one.
        AnalyticsHelper.forwardCampaignIntent(context, Intent(intent))
    }
}
