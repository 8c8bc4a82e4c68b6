package com.talnemex.utils

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A wrapper for an android View.
 */
internal class ItemViewHolder(viewItem: View): RecyclerView.ViewHolder(viewItem) {
    /**
     * Returns the same View that was passed to the constructor.
     */
    val view: View
        get() = itemView
}
