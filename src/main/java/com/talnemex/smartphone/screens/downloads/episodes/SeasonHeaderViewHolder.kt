/*
 * Binds a season header row, showing the season's title and delete mark. The whole row reports
 * taps only while the header's mark flag is non-null.
 */
package com.talnemex.smartphone.screens.downloads.episodes

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.StringIds
import com.talnemex.smartphone.screens.downloads.main.DownloadItemOverlays

class SeasonHeaderViewHolder(
    itemView: View,
    onDeleteMarkClick: ((item: SeasonHeader) -> Unit)
) : ItemViewHolder<SeasonHeader>(itemView) {
    private val title: TextView = itemView.findViewById(ResourceIds.tvTitle)
    private val deleteMark: ImageView = itemView.findViewById(ResourceIds.ivDeleteMark)
    /**
     * The listener is built once and reads the bound item when tapped, so rebinding needs no new
     * listener.
     */
    private val deleteMarkClickListener = View.OnClickListener {
        item?.let { item ->
            onDeleteMarkClick(item)
        }
    }

    override fun bindItem(item: SeasonHeader) {
        itemView.setOnClickListener(if (item.markedToDelete == null) null else deleteMarkClickListener)
        // Setting a listener makes the view clickable, but clearing it does not undo that, so
        // clickability is reset here for recycled rows.
        itemView.isClickable = item.markedToDelete != null
        title.text = resources.getString(StringIds.seasonTitle, item.seasonNumber.toString())
        DownloadItemOverlays.bindDeleteMark(item.markedToDelete, deleteMark)
    }
}
