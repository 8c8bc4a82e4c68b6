package com.talnemex.v3.dto.configs

import java.io.Serializable

/** The Android client config (/v1/client_configs/android). */
data class AndroidConfigDto(
    val itemsLoadingLimit: Int? = null,
    val collectionItemsLoadingLimit: Int? = null,
    val pagesSlugs: List<String>? = null
) : Serializable
