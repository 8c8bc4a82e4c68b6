/*
 * Binds one audioshow part row: title, subtitle, cover, duration, marker, watch progress, download
 * state and a play/pause toggle. Each bindItem call stores the playing flag that the play/pause
 * handler set up in init reads later to choose between the play and pause callbacks. Row clicks go
 * through the base ItemViewHolder with onPartClick, while the play/pause and start-download icons
 * pass the currently bound item's part to their own callbacks.
 */
package com.talnemex.smartphone.screens.audioshowDetails

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import com.bikomobile.donutprogress.DonutProgress
import com.talnemex.api.AccessTokenStore
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.ColorResources
import com.talnemex.smartphone.DrawableRes
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.StringIds
import com.talnemex.v3.items.bind
import com.talnemex.widgets.BaseImageView
import com.talnemex.widgets.DonutProgressNoText

class PartViewHolder(
        itemView: View,
        onPartPlayClick: (AudioshowDetails.Part) -> Unit,
        onPartPauseClick: (AudioshowDetails.Part) -> Unit,
        onPartClick: (AudioshowDetails.PartWithPlaybackState) -> Unit,
        onDownloadIconClick: (AudioshowDetails.Part) -> Unit)
    : ItemViewHolder<AudioshowDetails.PartWithPlaybackState>(itemView, onPartClick) {

    private val titleView: TextView = itemView.findViewById(ResourceIds.title)
    private val subtitleView: TextView = itemView.findViewById(ResourceIds.subtitle)
    private val imageView: BaseImageView = itemView.findViewById(ResourceIds.image)
    private val descriptionView: TextView = itemView.findViewById(ResourceIds.description)
    private val markerView: TextView = itemView.findViewById(ResourceIds.marker)

    private val playPauseIcon: ImageView = itemView.findViewById(ResourceIds.playPause)
    private val downloadStateIcon: ImageView = itemView.findViewById(ResourceIds.downloadState)
    private val downloadProgress: DonutProgress = itemView.findViewById(ResourceIds.downloadProgress)
    private val watchProgress: DonutProgressNoText = itemView.findViewById(ResourceIds.watchProgress)
    private val watchCompleted: ImageView = itemView.findViewById(ResourceIds.watchCompleted)
    private val startDownloadIcon: ImageView = itemView.findViewById(ResourceIds.startDownload)

    /**
     * Refreshed on every bind from isPlaying; the play/pause click reads it, so it must match the
     * icon chosen in bindItem.
     */
    private var playing: Boolean = false

    private var part: AudioshowDetails.Part? = null

    init {
        playPauseIcon.setOnClickListener {
            // With no bound item the click does nothing; otherwise a stopped part gets the play
            // callback and a playing one the pause callback.
            item?.part?.let {
                if (!playing) onPartPlayClick(it)
                else onPartPauseClick(it)
            }
        }

        startDownloadIcon.setOnClickListener { item?.part?.let { onDownloadIconClick(it) } }
    }

    override fun bindItem(item: AudioshowDetails.PartWithPlaybackState) {
        part = item.part
        playing = item.isPlaying

        val iconRes = if (playing) DrawableRes.pauseIcon else DrawableRes.playIcon
        val part = item.part

        // The start-download icon appears only for a downloadable part with no download record;
        // once downloadInfo exists the download-state icon is used instead.
        startDownloadIcon.setVisible(part.isDownloadable && part.downloadInfo == null)
        playPauseIcon.setImageResource(iconRes)
        titleView.text = part.showName
        // When partName is null the subtitle is partNumberFormat filled with partNumber.
        subtitleView.text = part.partName ?: resources.getString(StringIds.partNumberFormat, part.partNumber)
        imageView.setImageSource(part.cover)
        descriptionView.text = part.durationText
        part.marker.bind(markerView)

        // Cases are checked in order: no download record gives no icon, then active, then stopped,
        // then unavailable for the current profile, else available, so an active download shows
        // the active icon even if this profile could not use it.
        val downloadState: Int? = part.downloadInfo.let {
            when {
                it == null -> null
                it.isActive -> DrawableRes.downloadActiveIcon
                it.isStopped -> DrawableRes.downloadStoppedIcon
                !it.isAvailable(AccessTokenStore.profileId) -> DrawableRes.downloadUnavailableIcon
                else -> DrawableRes.downloadAvailableIcon
            }
        }

        watchProgress.setProgress(part.watchedProgress)
        // The ring shows only for partial progress from 1 to 99; exactly 100 shows the completed
        // mark instead, and 0 shows neither.
        watchProgress.setVisible(part.watchedProgress in 1..99)
        watchCompleted.setVisible(part.watchedProgress == 100)
        downloadStateIcon.setVisible(downloadState != null)
        if (downloadState != null) downloadStateIcon.setImageResource(downloadState)
        // Only the unavailable icon gets the unavailable tint; the tint is set on every bind so
        // one left by an earlier bound part does not carry over.
        val stateTint = if (downloadState == null || downloadState != DrawableRes.downloadUnavailableIcon) ColorResources.defaultIconTint else ColorResources.unavailableIconTint
        ImageViewCompat.setImageTintList(downloadStateIcon, ContextCompat.getColorStateList(context, stateTint))
        // The progress ring is visible only during an active download, and progress falls back to
        // 0 when there is no download record.
        part.downloadInfo.let {
            downloadProgress.setVisible(it != null && it.isActive)
            downloadProgress.setProgress(it?.percentsDownloaded ?: 0)
        }
    }
}
