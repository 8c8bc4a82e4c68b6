/*
 * Keeps a working set of selected options for one filter group while a bottom sheet shows that
 * group, and reports the group with the set through filterDialogClosed. bindGroup seeds the set
 * and opens the sheet. Each toggle or clear from the sheet's view holder edits the set and redraws
 * the sheet. Dismissal reports the set and unbinds the group.
 */
package com.talnemex.v3.holders

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import com.talnemex.features.filters.dto.FilterOption
import com.talnemex.features.filters.items.CollectionFilter.OptionsGroup
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.features.filters.dialog.FilterGroupDialogViewHolder
import com.talnemex.utils.ScreenDialogsHolder

class FilterDialogHolder(
    private val activity: Activity,
    lifecycleOwner: LifecycleOwner,
    private val filterDialogClosed: (OptionsGroup, HashSet<FilterOption>) -> Unit,
) {

    private val dialogsHolder = ScreenDialogsHolder(activity, lifecycleOwner)
    /**
     * Group to report on dismissal; it is set to null afterwards, so a later dismissal reports
     * nothing.
     */
    var currentGroup: OptionsGroup? = null
    private var selectedOptions = hashSetOf<FilterOption>()

    // Reports the group shown in the dialog and shows the sheet for it again.
    fun submitSelection() {
        val group = dialogsHolder.state as? OptionsGroup ?: return
        filterDialogClosed(currentGroup ?: group, selectedOptions)
        currentGroup = group
        showOrUpdateBottomSheet(group)
    }

    fun bindGroup(filter: OptionsGroup) {
        currentGroup = filter
        // Copies the group's selections, so toggles edit this holder's set and not the bound
        // group's.
        selectedOptions = HashSet(filter.selectedOptions)
        showOrUpdateBottomSheet(filter)
    }

    fun showOrUpdateBottomSheet(group: OptionsGroup) {
        dialogsHolder.showOrUpdateBottomSheet(
            group,
            LayoutIds.dialog_filter_group,
            0,
            OptionsGroup::class,
            {
                // Dismissal reports the bound group with the current selections, then unbinds it.
                currentGroup?.let { filterDialogClosed(it, selectedOptions) }
                currentGroup = null
            },
            false
        ) {
            FilterGroupDialogViewHolder(
                it,
                {
                    selectedOptions.clear()
                    showOrUpdateBottomSheet(group.copy(selectedOptions = selectedOptions))
                },
                { toggleOption(group, it) }
            )
        }
    }

    private fun toggleOption(group: OptionsGroup, option: FilterOption) {
        // In single-select mode every tap clears the set first: with {A}, tapping B gives {B}, and
        // tapping B again gives {}.
        val newValue = !selectedOptions.contains(option)
        when {
            group.isMultiSelect -> {
                if (newValue) selectedOptions.add(option) else selectedOptions.remove(option)
            }
            else -> {
                selectedOptions.clear()
                if (newValue) selectedOptions.add(option)
            }
        }
        showOrUpdateBottomSheet(group.copy(selectedOptions = selectedOptions))
    }
}
