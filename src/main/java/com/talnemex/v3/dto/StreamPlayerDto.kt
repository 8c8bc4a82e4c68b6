package com.talnemex.v3.dto

import java.io.Serializable

/** Which external player plays the stream ("ivi" or none) and the keys it needs. */
data class StreamPlayerDto(
    val type: String? = null,
    val session: String? = null,
    val key: String? = null,
    val k1: String? = null,
    val k2: String? = null,
    val contentId: String? = null,
    val vodType: String? = null,
    val appVersion: Int? = null,
    val adId: String? = null,
    val name: String? = null,
    val categoryId: String? = null,
    val partnerId: String? = null
) : Serializable
