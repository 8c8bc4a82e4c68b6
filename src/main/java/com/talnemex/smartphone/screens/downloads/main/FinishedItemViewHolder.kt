/*
 * Binds a grouped series row with its delete mark, preview tint, name, preview and an episode
 * count line. The progress view and subtitle are hidden and the status icon is set to the grouped
 * icon once in init; bindItem never changes them, so they stay fixed across recycling.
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

class FinishedItemViewHolder(
    itemView: View,
    onLongClick: (String) -> Unit,
    onItemClick: (WithDeleteMark<DownloadsScreenView.ListItem.SeriesItem>) -> Unit
) : ItemViewHolder<WithDeleteMark<DownloadsScreenView.ListItem.SeriesItem>>(itemView, onItemClick) {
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

        // Consumes the long press even when no item is bound, in which case the callback is not
        // called.
        itemView.setOnLongClickListener {
            item?.id?.let {
                onLongClick(it)
            }
            true
        }
    }

    override fun bindItem(item: WithDeleteMark<DownloadsScreenView.ListItem.SeriesItem>) {
        val series = item.item

        // Applied on every bind so a recycled row clears the tint and hides the mark when
        // markedToDelete is null.
        DownloadItemOverlays.bindPreviewFilter(item.markedToDelete, preview)
        DownloadItemOverlays.bindDeleteMark(item.markedToDelete, deleteMark)

        (titleView).text = series.name

        preview.setImageSource(series.preview)

        // Expired episodes take priority: with 5 downloaded and 2 expired the line shows the
        // expired count 2, and the downloaded count appears only when none have expired.
        val text : String = if (series.expiredEpisodesCount == 0) {
            detailsView.getViewStringFormatted(
                R.string.downloaded_episodes_count,
                series.downloadedEpisodesCount
            )
        } else {
            detailsView.getViewStringFormatted(
                R.string.expired_episodes_count,
                series.expiredEpisodesCount
            )
        }

        detailsView.text = text
    }
}
