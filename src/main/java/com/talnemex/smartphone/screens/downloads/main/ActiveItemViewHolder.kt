/*
 * Binds one downloaded movie row: the delete mark and preview tint come from the shared
 * DownloadItemOverlays helpers, then the title, genre, error icon and a details line are filled
 * from the movie's download info, checked against the current profile in AccessTokenStore.
 * Progress and status icons are hidden once when the holder is created, and no bind shows them
 * again, so recycled rows keep them hidden.
 */
package com.talnemex.smartphone.screens.downloads.main

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talnemex.api.AccessTokenStore
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.getViewColor
import com.talnemex.kotlin.extensions.view.getViewString
import com.talnemex.kotlin.extensions.view.getViewStringFormatted
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.smartphone.features.downloads.DownloadQuality
import com.talnemex.utils.ExpiryHelper
import com.talnemex.widgets.BaseImageView
import com.talnemex.widgets.DonutProgressNoText

class ActiveItemViewHolder(
    itemView: View,
    onLongClick: (String) -> Unit,
    onItemClick: (WithDeleteMark<DownloadsScreenView.ListItem.MovieItem>) -> Unit
) : ItemViewHolder<WithDeleteMark<DownloadsScreenView.ListItem.MovieItem>>(
    itemView,
    onItemClick
) {
    private val preview = itemView.findViewById<BaseImageView>(R.id.preview)
    private val titleView = itemView.findViewById<TextView>(R.id.title)
    private val subtitleView = itemView.findViewById<TextView>(R.id.subtitle)
    private val detailsView = itemView.findViewById<TextView>(R.id.details_text)
    private val progressView = itemView.findViewById<DonutProgressNoText>(R.id.progress_view)
    private val statusIcon = itemView.findViewById<ImageView>(R.id.status_icon)
    private val deleteMark = itemView.findViewById<ImageView>(R.id.delete_mark)
    private val errorIcon = itemView.findViewById<ImageView>(R.id.error_icon)

    init {
        progressView.setVisible(false)
        statusIcon.setVisible(false)

        // Returns true so the long press is consumed even when no item is bound and the callback
        // is skipped.
        itemView.setOnLongClickListener {
            item?.id?.let {
                onLongClick(it)
            }
            true
        }
    }

    override fun bindItem(item: WithDeleteMark<DownloadsScreenView.ListItem.MovieItem>) {
        // The row wraps the list item, which wraps the downloadable movie; the expiry date is read
        // from the list item, not from the movie.
        val downloadableMovie = item.item.item
        val info = downloadableMovie.info

        DownloadItemOverlays.bindDeleteMark(item.markedToDelete, deleteMark)
        DownloadItemOverlays.bindPreviewFilter(item.markedToDelete, preview)

        // This is stricter than matchesUser below: a movie for this profile whose renewal failed
        // still counts as unavailable, so it gets the error icon and error text color while
        // keeping its size, quality and expiry text.
        val availableForUser =
            info.isAvailable(AccessTokenStore.profileId) && !downloadableMovie.isRenewFailed

        preview.setImageSource(downloadableMovie.preview)
        titleView.text = downloadableMovie.name
        subtitleView.text = downloadableMovie.genre
        errorIcon.setVisible(!availableForUser)

        val detailsText = if (info.matchesUser(AccessTokenStore.profileId)) {
            // A missing quality is shown as LOW; a missing size becomes an empty string in the
            // formatted line.
            val quality = downloadableMovie.quality ?: DownloadQuality.LOW

            val qualityText = detailsView.resources.getString(quality.shortTitleRes)
            val sizeText = info.size?.let { it.format(detailsView.resources) }.orEmpty()
            val expiryText = ExpiryHelper.formatExpiry(
                detailsView.resources,
                item.item.expiresAt,
                downloadableMovie.isRenewFailed
            )
            detailsView.getViewStringFormatted(
                R.string.downloaded_movie_details,
                sizeText,
                qualityText,
                expiryText
            )
        } else {
            // For another profile's download only the short unavailable message is shown, with no
            // size, quality or expiry.
            detailsView.getViewString(
                R.string.unavailable_for_this_user_short
            )
        }

        detailsView.text = detailsText
        detailsView.setTextColor(
            detailsView.getViewColor(
                if (availableForUser) R.color.text_secondary
                else R.color.text_error
            )
        )
    }
}
