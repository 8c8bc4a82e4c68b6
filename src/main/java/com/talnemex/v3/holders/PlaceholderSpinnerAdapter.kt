/*
 * An ArrayAdapter of labels that answers getItem for INVALID_POSITION itself instead of passing -1
 * to the parent lookup.
 */
package com.talnemex.v3.holders

import android.content.Context
import android.widget.AdapterView
import android.widget.ArrayAdapter

class PlaceholderSpinnerAdapter(context: Context, resource: Int, items: List<String>) : ArrayAdapter<String>(context, resource, items) {
    // An empty label stands for the unselected position
    override fun getItem(position: Int): String? {
        return if (position == AdapterView.INVALID_POSITION) ""
        else super.getItem(position)
    }
}
