package com.talnemex.iotmppdata.data

import com.talnemex.iotmppdata.ISerializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** An icon or picture of the IoT cloud, looked up by [id] (IotApi.User.getAssetIconUrl). */
@Serializable
data class AssetItem(
    val id: String,
    val url: String,
    @SerialName("content_type") val contentType: String? = null
) : ISerializable
