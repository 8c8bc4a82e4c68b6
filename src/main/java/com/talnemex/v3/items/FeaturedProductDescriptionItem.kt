package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable
import com.talnemex.v3.dto.FeaturedProductDto
import java.io.Serializable

/**
 * The description block of a product page; fallbackText is the short description for when the
 * page texts are missing.
 */
data class FeaturedProductDescriptionItem(
    override val id: String,
    val name: String,
    val title: String?,
    val description: String?,
    val fallbackText: String?,
    /** The page footer, absent when the product has none. */
    val footer: FeaturedProductFooterItem? = null
) : Identifiable, Serializable {
    companion object {
        fun fromDto(dto: FeaturedProductDto) = FeaturedProductDescriptionItem(
            id = dto.id,
            name = dto.name.orEmpty(),
            title = dto.subscriptionPageDescriptionHeader,
            description = dto.subscriptionPageDescription,
            fallbackText = dto.description,
            footer = dto.subscriptionPageFooter?.takeIf { it.isNotBlank() }?.let { FeaturedProductFooterItem(it) }
        )
    }
}
