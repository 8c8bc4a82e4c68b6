package com.talnemex.analytics

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.talnemex.analyticsservice.AnalyticsService

/**
 * Hands the app's analytics broadcasts to the analytics service: an [AnalyticEvent] as its
 * category, name and parameters, a view by its name, and the other hits with their extras.
 */
class AnalyticsServiceReceiver : AnalyticEventReceiver() {

    override fun handleEvent(context: Context, event: AnalyticEvent) {
        AnalyticsService.send("event", mapOf("category" to event.category.name, "name" to event.name) + event.params)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        when (val hit = intent?.action?.removePrefix(PREFIX)) {
            null -> return
            "event" -> super.onReceive(context, intent)
            // the view's name travels in the URI fragment
            "view" -> AnalyticsService.send(hit, mapOf("screen" to intent?.data?.fragment))
            else -> AnalyticsService.send(hit, intent?.extras?.let { e -> e.keySet().associateWith { e.get(it) } }.orEmpty())
        }
    }

    companion object {
        private const val PREFIX = "if_analytics_"

        /** The analytics broadcasts the app sends (AnalyticsHelper); content indexing goes to indexer.LibraryInit. */
        fun filter() = IntentFilter().apply {
            listOf("event", "action", "view", "login", "timings", "ecommerce_v4").forEach { addAction(PREFIX + it) }
        }
    }
}
