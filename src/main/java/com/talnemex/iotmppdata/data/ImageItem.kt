/*
 * Holds an image URL with its content type, which is serialized as content_type.
 */
package com.talnemex.iotmppdata.data

import com.talnemex.iotmppdata.ISerializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ImageItem(val url: String, @SerialName("content_type") val contentType: String) : ISerializable
