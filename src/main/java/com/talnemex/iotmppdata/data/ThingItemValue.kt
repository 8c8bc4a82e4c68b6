/*
 * Models one named item reading that serializes under the short keys n, v, bt and u, with
 * constructors for numbers and booleans and a wrapper that adds an icon URL.
 */
package com.talnemex.iotmppdata.data

import com.talnemex.iotmppdata.IotValueSerializer
import com.talnemex.iotmppdata.TimeMillisToDoubleSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ThingItemValue(
    @SerialName("n")
    val itemId: String,
    @SerialName("v")
    @Serializable(with = IotValueSerializer::class)
    val value: IotValue,
    @SerialName("bt")
    @Serializable(with = TimeMillisToDoubleSerializer::class)
    val timeMillis: Long? = null,
    @SerialName("u")
    val unit: String? = null
) {

    /**
     * Wraps a raw number in IotValue and leaves the time and unit null.
     */
    constructor(itemId: String, value: Number) : this(itemId, IotValue(value))

    /**
     * Uses the type's key as the item id, so the serialized n field holds that key.
     */
    @Throws(NoSuchFieldException::class)
    constructor(
        itemType: ThingItemType,
        value: Number,
        timeMillis: Long? = null,
    ) : this(itemType.key, IotValue(value), timeMillis)

    /**
     * Boolean readings get neither a timestamp nor a unit.
     */
    @Throws(NoSuchFieldException::class)
    constructor(itemType: ThingItemType, value: Boolean) : this(itemType.key, IotValue(value))

    /**
     * Pairs a reading with an optional icon URL and carries no serialization annotation.
     */
    data class WithIcon(
        val itemValue: ThingItemValue,
        val iconUrl: String? = null,
    )
}
