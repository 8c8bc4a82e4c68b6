package com.talnemex.iotmppdata.data

/** A [Thing] as the app sees it: with its [model] (null while unknown) and whether it is reachable. */
data class LocalThingItem(
    val thing: Thing,
    val model: ThingModel? = null,
    val online: Boolean = false
) {
    val state: Thing.State get() = thing.state

    fun isOnline() = online
}
