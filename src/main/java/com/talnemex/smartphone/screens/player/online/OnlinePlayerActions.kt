package com.talnemex.smartphone.screens.player.online

import com.talnemex.eventbasedplayer.state.RewindDirection
import com.talnemex.smartphone.features.player.PlayerController
import com.talnemex.v3.items.HasContentIdentity
import com.talnemex.v3.items.MovieDetailsItem
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.SeriesDetailsWithDownloads

/**
 * Commands the online player screen accepts, from content and download handling to lifecycle
 * callbacks.
 */
interface OnlinePlayerActions {
    val playerController: PlayerController

    fun isPlayerVisible(): Boolean
    fun isDownloadAvailable(): Boolean

    fun showSeriesDetails(series: SeriesDetailsWithDownloads)
    fun showEpisodes()
    fun playEpisode(episode: ProgramEventInfoItem)
    fun downloadEpisode(episode: ProgramEventInfoItem)
    fun deleteEpisodeDownload(episode: ProgramEventInfoItem)

    // Movies
    fun renewMovieDownload(movie: MovieDetailsItem)
    /**
     * Takes no content, so the implementation supplies what is rented; the plan may be null.
     */
    fun showRentDetails(
        rentPlan: PaymentPlan.RentPlan?
    )

    fun startMovieDownload(movie: MovieDetailsItem)
    fun pauseMovieDownload(movie: MovieDetailsItem)
    fun cancelMovieDownload(movie: MovieDetailsItem)
    fun resumeMovieDownload(movie: MovieDetailsItem)

    fun showProductDetails(product: ProductItem)

    fun showRewindOptions(events: List<ProgramEventItem>, direction: RewindDirection)

    fun switchToRelatedContent(item: HasContentIdentity)

    fun showSubscriptionDialog()
    fun hideRentDialog()
    fun hideDownloadDialog()

    fun showControls()
    fun setProgress(position: Int, duration: Int)
    fun setFullscreen(fullscreen: Boolean)
    fun showLoader()
    fun showContentLoading()
    fun hideLoader()
    fun hideProgress()
    fun refreshPlayer()
    fun clearPlayer()
    fun showUpsell()

    fun closeScreen()

    fun onPlaybackError()
    /**
     * Mirror the host lifecycle callbacks of the same names.
     */
    fun onStart()
    fun onResume()
    fun onPause()
    fun onStop()
    /**
     * Returns a Boolean, unlike the other callbacks; its meaning is left to implementations.
     */
    fun close(): Boolean
}
