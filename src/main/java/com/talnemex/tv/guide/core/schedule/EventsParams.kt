/*
 * Bundles a channel id with two date bounds for an events lookup.
 */
package com.talnemex.tv.guide.core.schedule

import java.util.Date

data class EventsParams(
        val endsAfter: Date,
        val startsBefore: Date,
        val channelId: String
)
