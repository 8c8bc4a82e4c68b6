// Replaces: the analytics service the app reports its events to (an outside service; none on these
// machines). It keeps each hit it is sent, in order, for the life of the process; run with
// -Danalytics.log=true, it prints each one.
package com.talnemex.analyticsservice

object AnalyticsService {
    /** One hit: its kind (event, action, view, login, timings, ecommerce_v4) and its values. */
    data class Hit(val kind: String, val values: Map<String, Any?>)

    private val hits = ArrayList<Hit>()

    /** The hits the service was sent, oldest first. */
    val received: List<Hit>
        @Synchronized get() = ArrayList(hits)

    @Synchronized
    fun send(kind: String, values: Map<String, Any?>) {
        hits += Hit(kind, values)
        if (java.lang.Boolean.getBoolean("analytics.log")) println("[analytics] $kind $values")
    }
}
