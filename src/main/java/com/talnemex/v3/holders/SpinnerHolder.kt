/*
 * Drives a Spinner from a SelectableOption. Bind rebuilds the adapter when the option list
 * changes, moves the selection to the selected value or to no selection, and switches between two
 * hint views depending on whether something is selected. A user's choice is reported through
 * onItemSelected. selectedPosition holds the position set by bind, so the listener can skip the
 * event that setSelection fires for it.
 */
package com.talnemex.v3.holders

import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView
import com.talnemex.kotlin.extensions.view.isVisible
import com.talnemex.kotlin.extensions.view.setInvisible
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.utils.ReflectiveInvoker
import com.talnemex.v3.items.SelectableOption

class SpinnerHolder<T>(
    private val spinnerView: Spinner,
    private val emptyHintView: TextView,
    private val hintView: TextView,
    private val itemAsText: (T) -> String,
    private val onItemSelected: (T) -> Unit
) {
    companion object {
        /**
         * Shared reflective access to AdapterView methods that Spinner does not expose publicly.
         */
        private val selectionSetter = ReflectiveInvoker(AdapterView::class.java)
    }

    private var items: List<T>? = null
    /**
     * -1 matches INVALID_POSITION, meaning nothing is selected.
     */
    private var selectedPosition = -1

    private fun populateAdapter() {
        // Init calls this while items is still null, so the first adapter is only created by bind.
        val items = items ?: return
        val adapter = PlaceholderSpinnerAdapter(
            spinnerView.context,
            R.layout.atv_hint_spinner_item,
            items.map { itemAsText(it) }
        )
        spinnerView.adapter = adapter
    }

    init {
        spinnerView.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The position that bind applied is not reported back; a different position is
                // forwarded.
                if (selectedPosition != position) {
                    // getOrNull drops positions outside the list, such as -1.
                    items?.getOrNull(position)?.also(onItemSelected)
                    updateHintVisibility()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) = Unit
        }
        populateAdapter()
    }

    private fun applySelection(position: Int) {
        // Stored before setSelection, so the listener can recognise this position and skip it.
        selectedPosition = position
        spinnerView.setSelection(position)
        if (position == AdapterView.INVALID_POSITION) {
            // Spinner ignores an invalid selection, so its internal positions are reset via reflection
            selectionSetter.invokeWithInt(spinnerView, "setNextSelectedPositionInt", AdapterView.INVALID_POSITION)
            selectionSetter.invokeWithInt(spinnerView, "setSelectedPositionInt", AdapterView.INVALID_POSITION)
        }
    }

    private fun updateHintVisibility() {
        if (spinnerView.isVisible) {
            // When something is selected, hintView is shown and emptyHintView hidden, e.g.
            // position 2 shows hintView; at -1 it is the other way round.
            val isVisible = spinnerView.selectedItemPosition != AdapterView.INVALID_POSITION
            emptyHintView.setInvisible(isVisible)
            hintView.setInvisible(!isVisible)
        }
    }

    fun setContentVisible(isVisible: Boolean) {
        spinnerView.setVisible(isVisible)
        if (isVisible) {
            updateHintVisibility()
        } else {
            hintView.setVisible(false)
            emptyHintView.setVisible(false)
        }
    }

    fun bind(item: SelectableOption<T>?) {
        setContentVisible(item != null)
        if (item == null) return
        item.options.let { options ->
            if (items != options) {
                items = options
                populateAdapter()
            }
            val selectedValue = item.selected
            if (selectedValue != null) {
                // indexOf returns -1 when the value is not among the options, which takes the same
                // reflective reset as no selection.
                applySelection(options.indexOf(selectedValue))
            } else {
                applySelection(AdapterView.INVALID_POSITION)
            }
            updateHintVisibility()
        }
    }
}
