/*
 * Fills one downloads row from a DownloadsEpisode: the preview image, title and episode label,
 * then a status icon, its tint and a progress ring chosen from the episode's download info. The
 * click callback is handed to the ItemViewHolder base class together with the view.
 */
package com.talnemex.smartphone.screens.downloads.series

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import com.bikomobile.donutprogress.DonutProgress
import com.talnemex.api.AccessTokenStore
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.widgets.BaseImageView

class DownloadsEpisodeViewHolder(itemView: View, onItemClick: (DownloadsEpisode) -> Unit) : ItemViewHolder<DownloadsEpisode>(itemView, onItemClick) {
    private val imageView = itemView.findViewById<BaseImageView>(R.id.image)
    private val statusImage = itemView.findViewById<ImageView>(R.id.downloadStatus)
    private val progressView = itemView.findViewById<DonutProgress>(R.id.downloadProgress)
    private val titleText = itemView.findViewById<TextView>(R.id.title)
    private val numberText = itemView.findViewById<TextView>(R.id.number)

    override fun bindItem(item: DownloadsEpisode) {
        imageView.setImageSource(item.episode.getPreview())
        titleText.text = item.episode.name
        numberText.text = item.episode.getEpisodeLabel(numberText.context)
        val info = item.downloadInfo
        // The checks run in order, so an active download shows the in-progress icon even if it
        // also reports stopped or unavailable. A null record shows the plain download icon.
        // Availability is checked against the current profile id.
        val iconRes = when {
            info == null -> R.drawable.ic_download
            info.isActive -> R.drawable.ic_download_in_progress
            info.isStopped -> R.drawable.ic_download_paused
            !info.isAvailable(AccessTokenStore.profileId) -> R.drawable.ic_download_error
            else -> R.drawable.ic_download_done
        }
        statusImage.setImageResource(iconRes)
        // Only the error icon gets the inactive tint; every other status uses the active colour.
        ImageViewCompat.setImageTintList(statusImage, ContextCompat.getColorStateList(context, when (iconRes) {
            R.drawable.ic_download_error -> R.color.download_icon_inactive
            else -> R.color.download_icon_active
        }))
        // The progress ring is shown only while the download is active. With null info or an
        // inactive download, the ring is hidden and reset to 0, so a reused row keeps no old
        // percentage.
        val progress = info?.percentsDownloaded?.takeIf { info.isActive }
        progressView.setVisible(progress != null)
        progressView.setProgress(progress ?: 0)
    }
}
