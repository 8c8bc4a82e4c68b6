/*
 * Filter presenter: snapshots the current filters, toggles an option by type and index, clears one
 * type, sets a type's choice dialog status, and applies a filter set.
 */
package com.talnemex.v3.contract

import com.talnemex.v3.contract.Filter.FilterType
import com.talnemex.v3.items.ContentFilters

interface FilterPresenterContract {
    fun snapshotFilters(): ContentFilters
    fun toggleOption(filterType: FilterType, index: Int, selected: Boolean)
    fun clearFilterType(filterType: FilterType)
    fun setChoiceDialogStatus(filterType: FilterType, selected: Boolean)
    fun applyFilters(filters: ContentFilters)
}
