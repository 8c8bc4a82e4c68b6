/*
 * Models the filter chips of a collection as three sealed kinds. fromDto turns each API filter
 * into an unselected chip. The selection lives in the chip itself: isSelected for Quick,
 * selectedOptions for OptionsGroup. Clean is a single object with a fixed id.
 */
package com.talnemex.features.filters.items

import com.talnemex.features.filters.dto.FilterDto
import com.talnemex.features.filters.dto.FilterOption
import com.talnemex.difflist.Identifiable
import java.io.Serializable

/**
 * A filter chip of a collection: a quick on/off filter, a group of options, or "clear all".
 */
sealed class CollectionFilter : Identifiable, Serializable {
    abstract val name: String
    abstract val isSelected: Boolean

    data class Quick(
        override val id: String,
        override val name: String,
        val key: String,
        val value: String,
        override val isSelected: Boolean = false
    ) : CollectionFilter()

    data class OptionsGroup(
        override val id: String,
        override val name: String,
        val key: String,
        val options: List<FilterOption>,
        val selectedOptions: Set<FilterOption> = emptySet(),
        val isMultiSelect: Boolean = false
    ) : CollectionFilter() {
        /**
         * Derived, so a group counts as selected exactly while at least one option is chosen.
         */
        override val isSelected: Boolean
            get() = selectedOptions.isNotEmpty()
    }

    /** Clears every selected filter. */
    object Clean : CollectionFilter() {
        /**
         * The id is fixed, so replacing filters by id finds this chip the same way each time.
         */
        override val id: String = "clean"
        override val name: String = ""
        override val isSelected: Boolean = false
    }

    companion object {
        /**
         * Chips start unselected; from a Group, only multiSelect carries over besides the id,
         * name, key and options.
         */
        fun fromDto(dto: FilterDto): CollectionFilter = when (dto) {
            is FilterDto.Quick -> Quick(dto.id, dto.name, dto.key, dto.value)
            is FilterDto.Group -> OptionsGroup(dto.id, dto.name, dto.key, dto.options, isMultiSelect = dto.multiSelect)
        }
    }
}
