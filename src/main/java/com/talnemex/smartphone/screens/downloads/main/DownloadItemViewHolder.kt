/*
 * Binds a single downloadable item of any DownloadItem subtype, wrapped with its delete-mark
 * state. bindItem applies the shared overlays first and then bindInfo, which sets every dynamic
 * view on each call, including progress visibility and the status icon, so a recycled row keeps
 * nothing from its previous item. The subtitle, status icon, status text and text color are all
 * derived from the item's DownloadInfo and whether it matches the profile in AccessTokenStore.
 */
package com.talnemex.smartphone.screens.downloads.main

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talnemex.api.AccessTokenStore
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.getViewColor
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.offline.DownloadErrorType
import com.talnemex.offline.DownloadInfo
import com.talnemex.offline.DownloadSize
import com.talnemex.smartphone.R
import com.talnemex.smartphone.features.downloads.DownloadItem
import com.talnemex.widgets.BaseImageView
import com.talnemex.widgets.DonutProgressNoText

class DownloadItemViewHolder<T : DownloadItem>(
    itemView: View,
    onLongClick: (String) -> Unit,
    onItemClick: (WithDeleteMark<T>) -> Unit
) : ItemViewHolder<WithDeleteMark<T>>(itemView, onItemClick) {
    private val preview = itemView.findViewById<BaseImageView>(R.id.preview)
    private val titleView = itemView.findViewById<TextView>(R.id.title)
    private val subtitleView = itemView.findViewById<TextView>(R.id.subtitle)
    private val detailsView = itemView.findViewById<TextView>(R.id.details_text)
    private val progressView = itemView.findViewById<DonutProgressNoText>(R.id.progress_view)
    private val statusIcon = itemView.findViewById<ImageView>(R.id.status_icon)
    private val deleteMark = itemView.findViewById<ImageView>(R.id.delete_mark)

    init {
        itemView.setOnLongClickListener {
            item?.id?.let {
                onLongClick(it)
            }
            true
        }
    }

    private fun bindInfo(item: DownloadItem) {
        preview.setImageSource(item.preview)
        titleView.text = item.name
        // The subtitle depends on the subtype: genre for movies, an episode label for episodes and
        // a part label for audio show parts.
        subtitleView.text = when (item) {
            is DownloadItem.MovieItem -> item.genre
            is DownloadItem.EpisodeItem -> item.getEpisodeLabel(resources)
            is DownloadItem.AudioShowPartItem -> item.getPartLabel(resources)
        }

        val info = item.info

        progressView.setVisible(info.isActive)
        progressView.setProgress(info.percentsDownloaded)
        val availableForUser = info.matchesUser(AccessTokenStore.profileId)

        // The first match wins: an active or stopped download shows that state even for another
        // profile, and only when neither holds does a profile mismatch show the unavailable icon;
        // otherwise the checked icon is used.
        statusIcon.setImageResource(
            when {
                info.isActive -> R.drawable.ic_download_active
                info.isStopped -> R.drawable.ic_download_stopped
                !availableForUser -> R.drawable.ic_download_unavailable
                else -> R.drawable.ic_checked
            }
        )

        val statusText = resources.getString(
            if (!availableForUser) R.string.unavailable_for_this_user_short else when (info.state) {
                DownloadInfo.State.WAITING -> R.string.waiting_download
                DownloadInfo.State.PAUSED -> R.string.paused_download
                DownloadInfo.State.IN_PROGRESS -> R.string.progress_download
                DownloadInfo.State.COMPLETED -> R.string.completed
                DownloadInfo.State.ERROR -> when (info.errorType) {
                    DownloadErrorType.CONTENT_UNAVAILABLE -> R.string.content_unavailable
                    DownloadErrorType.MEDIA_UNMOUNTED -> R.string.media_unmounted
                    DownloadErrorType.NOT_ENOUGH_SPACE -> R.string.not_enough_space
                    else -> R.string.download_error
                }
            }
        )
        // Downloaded part of the total size, shown next to the total
        val percentsText = info.size?.let {
            // Downloaded bytes are estimated from the percentage, e.g. a 250,000,000-byte total at
            // 40% gives 2,500,000 × 40 = 100,000,000 bytes.
            val progress = DownloadSize.ofBytes(it.bytes / 100 * info.percentsDownloaded)
            resources.getString(R.string.download_size_progress, progress.format(resources), it.format(resources))
        }
        // With no known size only the status text is shown; otherwise the status and the size
        // progress are joined by one space.
        detailsView.text = listOfNotNull(
            statusText, percentsText
        ).joinToString(" ")

        detailsView.setTextColor(
            detailsView.getViewColor(
                if (!availableForUser || info.state == DownloadInfo.State.ERROR) R.color.text_error else R.color.text_secondary
            )
        )
    }

    override fun bindItem(item: WithDeleteMark<T>) {
        DownloadItemOverlays.bindDeleteMark(item.markedToDelete, deleteMark)
        DownloadItemOverlays.bindPreviewFilter(item.markedToDelete, preview)
        bindInfo(item.item)
    }
}
