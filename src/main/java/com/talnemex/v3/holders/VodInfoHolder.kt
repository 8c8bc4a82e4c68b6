/*
 * Shows a VOD item's name and original name, each passed through setTextOrGone into its own
 * TextView; bind can be called again for new info.
 */
package com.talnemex.v3.holders

import android.view.View
import android.widget.TextView
import com.talnemex.kotlin.extensions.view.setTextOrGone
import com.talnemex.smartphone.R
import com.talnemex.v3.items.BaseVodInfo

class VodInfoHolder(itemView: View) {
    private val nameView: TextView = itemView.findViewById(R.id.name)
    private val originalNameView: TextView = itemView.findViewById(R.id.original_name)

    fun bind(info: BaseVodInfo) {
        nameView.setTextOrGone(info.name)
        originalNameView.setTextOrGone(info.originalName)
    }
}
