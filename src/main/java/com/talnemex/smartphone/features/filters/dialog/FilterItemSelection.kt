/*
 * Pairs a filter option with its checked state. The diff id is the option's id, so toggling
 * selection updates the same row instead of replacing it.
 */
package com.talnemex.smartphone.features.filters.dialog

import com.talnemex.difflist.Identifiable
import com.talnemex.features.filters.dto.FilterOption

data class FilterItemSelection(val option: FilterOption, val isSelected: Boolean) : Identifiable {
    override val id: String
        get() = option.id
}
