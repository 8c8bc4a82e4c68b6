/*
 * Reads the AnalyticEvent from the "event" extra and passes it to handleEvent, returning silently
 * when the context or the event is missing.
 */
package com.talnemex.analytics

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

abstract class AnalyticEventReceiver : BroadcastReceiver() {

    abstract fun handleEvent(context: Context, event: AnalyticEvent)

    override fun onReceive(context: Context?, intent: Intent?) {
        context ?: return
        val event = intent?.getParcelableExtra<AnalyticEvent?>("event") ?: return
        handleEvent(context, event)
    }
}
