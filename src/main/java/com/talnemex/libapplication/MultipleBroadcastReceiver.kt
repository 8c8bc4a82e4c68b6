package com.talnemex.libapplication

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Hands one intent to every receiver that the manifest registers for its action, in manifest
 * order, by calling each one's onReceive directly (so they run at once, on this thread).
 */
class MultipleBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val query = Intent(intent.action).setPackage(context.packageName)
        context.packageManager.queryBroadcastReceivers(query, 0).forEach { info ->
            val receiver = Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance() as BroadcastReceiver
            receiver.onReceive(context, intent)
        }
    }
}
