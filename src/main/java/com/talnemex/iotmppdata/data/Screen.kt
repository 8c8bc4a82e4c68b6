package com.talnemex.iotmppdata.data

import com.talnemex.iotmppdata.ISerializable
import kotlinx.serialization.Serializable

/** A dashboard screen of the smart home; its widgets come from IotApi.User.getWidgets(id). */
@Serializable
data class Screen(
    val id: String,
    val title: String? = null,
    val icon: ImageItem? = null
) : ISerializable
