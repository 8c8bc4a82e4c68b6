/*
 * Shows one of several download indicators inside a container view and sends taps on any of them
 * to a callback with the most recently bound state. bind stores the state and decides whether the
 * container is visible from the state's availability and the watch availability. It then picks the
 * indicator icons from downloadInfo and, for an incomplete download, fills a donut progress with
 * an icon and a label. Click listeners are set once in init and read the stored state only at tap
 * time, so taps before the first bind do nothing.
 */
package com.talnemex.v3.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bikomobile.donutprogress.DonutProgress
import com.talnemex.api.AccessTokenStore
import com.talnemex.kotlin.extensions.view.isVisible
import com.talnemex.kotlin.extensions.view.setInvisible
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.v3.items.DownloadState
import com.talnemex.v3.items.WatchAvailabilityState

class DownloadStateHolder(
    private val containerView: View,
    private val onDownloadClick: (DownloadState) -> Unit,
) {

    private val downloadAvailableView =
        containerView.findViewById<ImageView>(R.id.containerDownloadAvailable)
    private val downloadCompletedView =
        containerView.findViewById<ImageView>(R.id.containerDownloadCompleted)
    private val downloadErrorView =
        containerView.findViewById<ImageView>(R.id.containerDownloadError)

    private val downloadInProgressView =
        containerView.findViewById<ConstraintLayout>(R.id.containerInProgressForeground)
    private val progressView = downloadInProgressView.findViewById<DonutProgress>(R.id.progressView)
    private val progressTextView = downloadInProgressView.findViewById<TextView>(R.id.text)
    private val progressIconView = downloadInProgressView.findViewById<ImageView>(R.id.icon)

    /**
     * Null until bind is first called; every click listener skips the callback while it is null.
     */
    private var downloadState: DownloadState? = null

    val isContainerVisible
        get() = containerView.isVisible

    init {
        downloadAvailableView.setOnClickListener {
            downloadState?.let { onDownloadClick(it) }
        }
        downloadInProgressView.setOnClickListener {
            downloadState?.let { onDownloadClick(it) }
        }
        downloadCompletedView.setOnClickListener {
            downloadState?.let { onDownloadClick(it) }
        }
        downloadErrorView.setOnClickListener {
            downloadState?.let { onDownloadClick(it) }
        }
    }

    fun bind(
        downloadState: DownloadState,
        watchAvailabilityState: WatchAvailabilityState
    ) {
        this.downloadState = downloadState

        val downloadInfo = downloadState.downloadInfo

        // The container shows only when the download is available and playback is in the
        // ActivePlaybackState subtype; an available download with any other watch state hides it.
        val isContainerShown = downloadState.available &&
                watchAvailabilityState is WatchAvailabilityState.ActivePlaybackState
        containerView.setVisible(isContainerShown)

        // The available icon means there is no download record yet; of the four indicators, only
        // this one also checks isContainerShown.
        downloadAvailableView.setVisible(downloadInfo == null && isContainerShown)
        downloadInProgressView.setVisible(downloadInfo != null && downloadInfo.isIncomplete)
        downloadCompletedView.setVisible(
            downloadInfo != null && downloadInfo.isAvailable(AccessTokenStore.profileId)
        )

        // The error icon shows when the record is expired or fails matchesUser for the current
        // AccessTokenStore.profileId, so a download saved under another profile lands here.
        downloadErrorView.setVisible(downloadInfo != null && downloadInfo.run {
            isExpired || !matchesUser(AccessTokenStore.profileId)
        })

        // Progress widgets are only refreshed for an incomplete download; in every other case
        // their parent is hidden by the visibility set above, so their old values are never seen.
        if (downloadInfo != null && downloadInfo.isIncomplete) {
            val isStopped = downloadInfo.isStopped

            // For example, a running download at 40 percent sets progress 40, keeps the donut
            // visible, shows the running icon and formats download_progress with 40; a stopped one
            // hides the donut and shows the paused icon and text instead.
            with(progressView) {
                progress = downloadInfo.percentsDownloaded
                setInvisible(isStopped)
            }

            progressIconView.setImageResource(
                if (isStopped) R.drawable.ic_download_paused else R.drawable.ic_download_running
            )

            progressTextView?.text = if (isStopped)
                containerView.resources.getString(R.string.download_paused) else
                containerView.resources.getString(R.string.download_progress, downloadInfo.percentsDownloaded)
        }
    }
}
