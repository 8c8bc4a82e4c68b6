package com.talnemex.v3.items

import android.content.res.Resources
import com.talnemex.v3.dto.configs.AndroidConfigDto
import java.io.Serializable

/**
 * The Android client config: how many items list and collection requests ask for at a time.
 */
data class AndroidConfigItem(
    val itemsLoadingLimit: Int,
    val collectionItemsLoadingLimit: Int,
    val pagesSlugs: List<String>
) : Serializable {
    companion object {
        private const val DEFAULT_LIMIT = 20

        val DEFAULT = AndroidConfigItem(DEFAULT_LIMIT, DEFAULT_LIMIT, emptyList())

        /** Values the config lacks keep those of DEFAULT. */
        fun fromDto(dto: AndroidConfigDto, resources: Resources) = AndroidConfigItem(
            itemsLoadingLimit = dto.itemsLoadingLimit ?: DEFAULT.itemsLoadingLimit,
            collectionItemsLoadingLimit = dto.collectionItemsLoadingLimit ?: DEFAULT.collectionItemsLoadingLimit,
            pagesSlugs = dto.pagesSlugs.orEmpty()
        )
    }
}
