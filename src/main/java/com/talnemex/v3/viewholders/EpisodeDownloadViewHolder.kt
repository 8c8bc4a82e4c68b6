/*
 * Shows a downloaded episode as a selectable tile with its poster, title, label, marker, watch
 * progress and download state. Each bind resets every overlay and icon from the item, because a
 * recycled holder would otherwise keep another episode's state. The download icon is picked by
 * checking states in a fixed order. A click passes the bound episode to the callback given at
 * construction.
 */
package com.talnemex.v3.viewholders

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
import com.talnemex.smartphone.screens.downloads.series.DownloadsEpisode
import com.talnemex.v3.items.SelectableItem
import com.talnemex.v3.items.ShortEpisodeItem
import com.talnemex.v3.items.bind
import com.talnemex.widgets.BaseImageView

class EpisodeDownloadViewHolder(
    itemView: View,
    onItemClick: (ShortEpisodeItem) -> Unit
) : ItemViewHolder<SelectableItem<DownloadsEpisode>>(itemView) {
    companion object {
        /**
         * Partly watched range: 0 means nothing watched and 100 gets the completed icon, so the
         * donut shows only for 1 to 99.
         */
        private val progressRange = 1..99
    }

    private val selectedOverlay = itemView.findViewById<View>(R.id.selected_overlay)
    private val selectedBorder = itemView.findViewById<View>(R.id.selected_border)
    private val poster = itemView.findViewById<BaseImageView>(R.id.poster)
    private val titleView = itemView.findViewById<TextView>(R.id.title)
    private val subtitleView = itemView.findViewById<TextView>(R.id.subtitle)
    private val markerView = itemView.findViewById<TextView>(R.id.marker)
    private val watchedOverlay = itemView.findViewById<View>(R.id.watched_overlay)
    private val watchProgress = itemView.findViewById<DonutProgress>(R.id.watched_progress)
    private val watchCompletedIcon = itemView.findViewById<ImageView>(R.id.watch_completed_icon)
    private val downloadStateIcon = itemView.findViewById<ImageView>(R.id.download_state_icon)
    private val downloadProgress = itemView.findViewById<DonutProgress>(R.id.download_progress)

    init {
        itemView.setOnClickListener { handleItemClick(onItemClick) }
    }

    override fun bindItem(item: SelectableItem<DownloadsEpisode>) {
        val episode = item.item.episode
        // Falls back to the purchasable content's preview when the episode has none; a null source
        // is passed through if both are missing.
        poster.setImageSource(episode.getPreview() ?: item.item.playableInfo.contentToPurchase?.preview)
        titleView.text = episode.name
        val context = itemView.context
        subtitleView.text = episode.getEpisodeLabel(context)
        episode.getMarker().bind(markerView)

        selectedOverlay.setVisible(item.selected)
        selectedBorder.setVisible(item.selected)
        watchProgress.progress = item.item.watchedPercents
        // Worked cases: 45 shows the donut at 45 and the watched overlay; 100 hides the donut and
        // shows the completed icon and overlay; 0 hides all three.
        watchProgress.setVisible(item.item.watchedPercents in progressRange)
        watchCompletedIcon.setVisible(item.item.watchedPercents == 100)
        watchedOverlay.setVisible(item.item.watchedPercents > 0)

        val downloadInfo = item.item.downloadInfo
        val iconRes: Int? = downloadInfo?.let {
            // Order matters: an active download shows in progress and a stopped one shows paused
            // even if it is not available to the current profile. Only a download that is neither
            // active nor stopped is checked against the profile.
            when {
                it.isActive -> R.drawable.ic_download_in_progress
                it.isStopped -> R.drawable.ic_download_paused
                !it.isAvailable(AccessTokenStore.profileId) -> R.drawable.ic_download_error
                else -> R.drawable.ic_download_done
            }
        }
        // A null downloadInfo gives a null icon and hides the icon, and it also hides the donut
        // below and sets its progress to 0.
        downloadStateIcon.setVisible(iconRes != null)
        if (iconRes != null) {
            downloadStateIcon.setImageResource(iconRes)
        }
        // The error icon gets its own tint, every other state the default one
        ImageViewCompat.setImageTintList(
            downloadStateIcon,
            ContextCompat.getColorStateList(
                this.context,
                if (iconRes == R.drawable.ic_download_error) R.color.download_error else R.color.download_icon
            )
        )

        downloadProgress.setVisible(downloadInfo != null && downloadInfo.isActive)
        downloadProgress.progress = downloadInfo?.percentsDownloaded ?: 0
    }

    private fun handleItemClick(onItemClick: (ShortEpisodeItem) -> Unit) {
        // The item is null until the first bind, and then the click is dropped.
        item?.item?.episode?.let(onItemClick)
    }
}
