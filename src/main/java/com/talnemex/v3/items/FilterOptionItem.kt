package com.talnemex.v3.items

import com.talnemex.v3.dto.ItemWithNameDto
import java.io.Serializable

/**
 * A value of a list filter, e.g. one genre.
 */
data class FilterOptionItem(
    val id: String,
    val name: String
) : Serializable {
    companion object {
        /** Null for a value without a name. */
        fun from(dto: ItemWithNameDto): FilterOptionItem? = dto.name?.takeIf { it.isNotBlank() }?.let { FilterOptionItem(dto.id, it) }
    }
}
