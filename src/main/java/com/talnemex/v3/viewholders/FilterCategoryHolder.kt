/*
 * Shows a filter row (the names of the active options) and a menu entry, and both open a
 * multi-choice dialog built from the state last passed to showState. The dialog holds no selection
 * of its own: each checkbox toggle goes straight to onCategoryChecked, OK calls applyCheckedIds,
 * and closing the dialog reports false to onDialogOpenedOrClosed. showState must run before either
 * trigger can open the dialog, because showDialog does nothing while the options or checked ids
 * are still null.
 */
package com.talnemex.v3.viewholders

import android.view.MenuItem
import android.view.SubMenu
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.v3.items.FilterOptionItem

class FilterCategoryHolder(
    private val rootView: View,
    private val labelRes: Int,
    private val titleRes: Int,
    private val applyCheckedIds: () -> Unit,
    private val clearFilters: () -> Unit,
    private val onCategoryChecked: (index: Int, isChecked: Boolean) -> Unit,
    private val onDialogOpenedOrClosed: (visible: Boolean) -> Unit
) {
    private var menuItem: MenuItem? = null
    private var filterOptions: List<FilterOptionItem>? = null
    private var checkedIds: Set<String>? = null
    private val stateText = rootView.findViewById<TextView>(R.id.filters_selected)

    private var dialog: AlertDialog? = null

    init {
        rootView.findViewById<ImageView>(R.id.clear_filters).setOnClickListener { onClearClick() }
        rootView.findViewById<LinearLayout>(R.id.filters_row).setOnClickListener { onRowClick() }
        rootView.findViewById<TextView>(R.id.filters_label).setText(labelRes)
    }

    private fun onClearClick() {
        clearFilters()
    }

    private fun onRowClick() {
        showDialog()
    }

    /**
     * Reports the dialog as open before showing it, and returns true so the menu treats the click
     * as handled.
     */
    private fun onMenuItemClick(): Boolean {
        onDialogOpenedOrClosed(true)
        showDialog()
        return true
    }

    private fun showDialog() {
        filterOptions?.let { filterOptions ->
            checkedIds?.let { checkedGenres ->
                val labelsWithIds = filterOptions.map { it.name to it.id }
                // The flags follow the order of filterOptions, so the index later given to
                // onCategoryChecked is a position in that list; for options A(id "1") and B(id
                // "2") with checked {"2"}, this gives [false, true].
                val checkedItems = labelsWithIds
                    .map { (_, id) -> id in checkedGenres }
                    .toBooleanArray()
                val itemsLabels = labelsWithIds.map { (label, _) -> label }.toTypedArray()
                // The reference is kept so that dismissDialog can close the dialog from outside.
                dialog = AlertDialog.Builder(rootView.context)
                    .setTitle(titleRes)
                    .setMultiChoiceItems(itemsLabels, checkedItems) { _, index, isChecked ->
                        onDialogItemChecked(index, isChecked)
                    }
                    .setPositiveButton(R.string.btn_ok) { _, _ -> onDialogPositiveClick() }
                    .setOnDismissListener { onDialogDismissed() }
                    .show()
            }
        }
    }

    private fun onDialogItemChecked(index: Int, isChecked: Boolean) {
        onCategoryChecked(index, isChecked)
    }

    private fun onDialogPositiveClick() {
        applyCheckedIds()
    }

    private fun onDialogDismissed() {
        onDialogOpenedOrClosed(false)
    }

    private fun updateMenuVisibility() {
        // The entry is hidden while the options are null or empty; both attachToMenu and showState
        // call this, so the entry is correct whichever of them runs first.
        menuItem?.setVisible(filterOptions?.isNotEmpty() == true)
    }

    fun dismissDialog() {
        dialog?.dismiss()
        // Dismissing a showing dialog fires its dismiss listener, which reports false through
        // onDialogOpenedOrClosed.
        dialog = null
    }

    fun attachToMenu(menu: SubMenu) {
        menuItem = menu.add(titleRes).apply { setOnMenuItemClickListener { onMenuItemClick() } }
        updateMenuVisibility()
    }

    fun showState(
        options: List<FilterOptionItem>,
        filteredIds: Set<String>,
        checkedIds: Set<String>,
        showDialog: Boolean
    ) {
        this.filterOptions = options
        // checkedIds only set the dialog's checkboxes, while filteredIds decide the row's text and
        // visibility.
        this.checkedIds = checkedIds
        // The row appears only when at least one filter is active and there are options to show.
        rootView.setVisible(filteredIds.isNotEmpty() && options.isNotEmpty())
        // Names follow the option order, joined with ", "; with options A(1), B(2), C(3) and
        // filteredIds {3, 1}, the text is "A, C".
        stateText.text = options
            .filter { it.id in filteredIds }
            .joinToString { it.name }
        updateMenuVisibility()
        if (showDialog) {
            showDialog()
        }
    }
}
