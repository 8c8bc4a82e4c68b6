/*
 * Binds a section header wrapped in a delete mark. The title shows whether the header groups
 * completed or in-progress downloads, and the row reacts to taps only while a mark state exists,
 * passing the currently bound item to the callback.
 */
package com.talnemex.smartphone.screens.downloads.main

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.StringIds

class DeleteMarkViewHolder(
    itemView: View,
    onDeleteMarkClick: (WithDeleteMark<Header>) -> Unit
) : ItemViewHolder<WithDeleteMark<Header>>(itemView) {

    private val titleView: TextView = itemView.findViewById(ResourceIds.title)
    private val deleteMarkView: ImageView = itemView.findViewById(ResourceIds.markedToDelete)

    private val clickListener = View.OnClickListener {
        item?.let { onDeleteMarkClick(it) }
    }

    override fun bindItem(item: WithDeleteMark<Header>) {
        // A null markedToDelete means there is no mark state, so the listener is removed and
        // clickability is cleared; a true or false mark makes the row tappable.
        itemView.setOnClickListener(clickListener.takeIf { item.markedToDelete != null })
        itemView.isClickable = item.markedToDelete != null
        titleView.setText(
            if (item.item.completed) StringIds.completedDownloads else StringIds.downloadsInProgress
        )
        DownloadItemOverlays.bindDeleteMark(item.markedToDelete, deleteMarkView)
    }
}
