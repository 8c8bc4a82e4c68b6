/*
 * Binds a grouped audio show row: the shared overlays reflect the delete mark state, and the name,
 * cover image and a downloaded parts count are filled in. As in the series row, progress and
 * subtitle are hidden and the grouped status icon is set once in init, and no bind changes them.
 */
package com.talnemex.smartphone.screens.downloads.main

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.getViewStringFormatted
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.widgets.BaseImageView
import com.talnemex.widgets.DonutProgressNoText

class ShortItemViewHolder(
    itemView: View,
    onLongClick: (String) -> Unit,
    onItemClick: (WithDeleteMark<DownloadsScreenView.ListItem.AudioshowItem>) -> Unit
) : ItemViewHolder<WithDeleteMark<DownloadsScreenView.ListItem.AudioshowItem>>(itemView, onItemClick) {
    private val preview = itemView.findViewById<BaseImageView>(R.id.preview)
    private val titleView = itemView.findViewById<TextView>(R.id.title)
    private val subtitleView = itemView.findViewById<TextView>(R.id.subtitle)
    private val detailsView = itemView.findViewById<TextView>(R.id.details_text)
    private val progressView = itemView.findViewById<DonutProgressNoText>(R.id.progress_view)
    private val statusIcon = itemView.findViewById<ImageView>(R.id.status_icon)
    private val deleteMark = itemView.findViewById<ImageView>(R.id.delete_mark)

    init {
        progressView.setVisible(false)
        subtitleView.setVisible(false)
        statusIcon.setImageResource(R.drawable.ic_grouped_downloads)

        // Returning true consumes the long press; without a bound item the callback is skipped.
        itemView.setOnLongClickListener {
            item?.id?.let {
                onLongClick(it)
            }
            true
        }
    }

    override fun bindItem(item: WithDeleteMark<DownloadsScreenView.ListItem.AudioshowItem>) {
        val itemShow = item.item

        // Called on each bind; a null markedToDelete hides the mark and clears the preview tint.
        DownloadItemOverlays.bindDeleteMark(item.markedToDelete, deleteMark)
        DownloadItemOverlays.bindPreviewFilter(item.markedToDelete, preview)

        (titleView).text = itemShow.name
        preview.setImageSource(itemShow.cover)
        // Only the downloaded parts count is shown; no expiry or availability check is made for
        // audio shows.
        detailsView.text = detailsView.getViewStringFormatted(
            R.string.downloaded_parts_count,
            itemShow.downloadedPartsCount
        )
    }
}
