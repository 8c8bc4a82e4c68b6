package com.talnemex.iotmppdata.data

import com.talnemex.iotmppdata.ISerializable
import kotlinx.serialization.Serializable

/** What a kind of device supplies and accepts: its [items] (sensors and actuators). */
@Serializable
data class ThingModel(
    val id: String,
    val name: String? = null,
    val icon: ImageItem? = null,
    val items: List<ModelItem> = emptyList()
) : ISerializable
