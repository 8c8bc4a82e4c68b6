package com.talnemex.iotmppdata.data

/** One item ([itemId]) of one thing ([thingId]). */
data class ThingItemRef(val thingId: String, val itemId: String)
