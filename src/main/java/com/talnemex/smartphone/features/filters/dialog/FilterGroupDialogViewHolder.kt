/*
 * Fills a dialog for one OptionsGroup: a title, a grid of options marked when selected, and a
 * clear button. An option click passes the raw FilterOption to onItemSelected, and the clear
 * button calls clearFilters. Neither changes the shown state itself. The dialog only reflects a
 * change when onBind runs again with an updated group.
 */
package com.talnemex.smartphone.features.filters.dialog

import android.content.res.Configuration
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.android.recycler.disableChangeAnimations
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.register
import com.talnemex.features.filters.dto.FilterOption
import com.talnemex.features.filters.items.CollectionFilter
import com.talnemex.smartphone.R
import com.talnemex.utils.ScreenDialogsHolder

class FilterGroupDialogViewHolder(
    view: View,
    private val clearFilters: () -> Unit,
    private val onItemSelected: (FilterOption) -> Unit
) : ScreenDialogsHolder.ContentHolder<CollectionFilter.OptionsGroup>() {
    private val list = view.findViewById<RecyclerView>(R.id.list)
    private val title = view.findViewById<TextView>(R.id.dialog_title)
    /**
     * The listener is attached once at construction; only the button's enabled state changes on
     * each bind.
     */
    private val clearButton = view.findViewById<Button>(R.id.btn_clear).also {
        it.setOnClickListener { clearFilters() }
    }

    private val adapter = DiffAdapter.create {
        register<FilterItemSelection>(R.layout.row_options_group) {
            FilterOptionViewHolder(it, onClick = { onItemSelected(it.option) })
        }
    }

    /**
     * getSpanCount reads list.context, so list must be declared above this property, because
     * initializers run in order.
     */
    private val layoutManager = GridLayoutManager(list.context, getSpanCount())

    init {
        list.layoutManager = layoutManager
        list.adapter = adapter
        list.disableChangeAnimations()
        list.isNestedScrollingEnabled = false
    }

    private fun getSpanCount(): Int =
            when(list.context.resources.configuration.orientation) {
                Configuration.ORIENTATION_LANDSCAPE -> 2
                else -> 1
            }

    override fun onBind(state: CollectionFilter.OptionsGroup) {
        title.text = state.name
        // The span count is recomputed on every bind: 2 columns in landscape and 1 otherwise. This
        // way the grid follows the orientation at bind time, not just at construction.
        layoutManager.setSpanCount(getSpanCount())
        // Each option is paired with whether it is contained in selectedOptions, using
        // FilterOption equality.
        adapter.setItems(state.options.map { FilterItemSelection(it, it in state.selectedOptions) })
        // Clear is enabled only while the group reports itself as selected.
        clearButton.isEnabled = state.isSelected
    }
}
