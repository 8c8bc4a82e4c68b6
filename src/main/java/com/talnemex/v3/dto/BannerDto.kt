package com.talnemex.v3.dto

import java.io.Serializable

/** A promo banner of a page; textPosition is "<vertical>-<horizontal>", e.g. "bottom-left". */
data class BannerDto(
    val id: String = "",
    val title: String? = null,
    val subtitle: String? = null,
    val deeplink: String? = null,
    val textPosition: String? = null,
    val images: List<ImageDto>? = null
) : Serializable
