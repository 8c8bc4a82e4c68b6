/*
 * Declares every command the online player screen accepts: series and episode playback, movie
 * downloads, purchases and rents, rewinding over timeshift events, related content, votes and
 * favorites, and screen and lifecycle handling. Callers also reach the PlayerController through
 * it. The download commands each name the movie they act on, whereas like and the favorite
 * commands take no argument and must work on content the implementation already holds.
 */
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

interface OnlinePlayerActions {
    /**
     * Implementations supply the controller; it is the only property the interface declares.
     */
    val playerController: PlayerController

    // Series and events
    fun showSeriesDetails(item: SeriesDetailsWithDownloads)
    fun showEpisodes()
    fun playEvent(event: ProgramEventInfoItem)
    fun playEpisode(event: ProgramEventInfoItem)
    fun onEventClicked(item: ProgramEventInfoItem)

    // Movies
    fun downloadMovie(item: MovieDetailsItem)
    fun renewMovieDownload(item: MovieDetailsItem)
    fun pauseMovieDownload(item: MovieDetailsItem)
    fun deleteMovieDownload(item: MovieDetailsItem)
    fun resumeMovieDownload(item: MovieDetailsItem)

    // Purchases
    /**
     * Takes no content, so the implementation supplies what is rented.
     */
    fun showRentDetails(rentPlan: PaymentPlan.RentPlan)
    fun showProductDetails(product: ProductItem)
    fun goToContentProducts()
    fun goToContentPurchases()
    fun goToContentRents()
    fun goToSeasonsPurchaseOptions()

    fun showRewindOptions(timeshiftEvents: List<ProgramEventItem>, direction: RewindDirection)

    // Related content
    fun switchToRelatedContent(item: HasContentIdentity)
    fun switchToNextContent()
    fun switchToPreviousContent()
    fun loadMoreRelatedContent()
    fun setProgress(position: Int, total: Int)

    // Votes and favorites
    fun like()
    fun addToFavorites()
    fun removeFromFavorites()

    // Screen
    fun showControls()
    fun setFullscreen(fullscreen: Boolean)
    fun expand()
    fun minimize(): Boolean
    fun hideProgress()
    fun onHintShown()
    fun playWithPinCheckIfNeeded()
    fun onBackPressed(): Boolean

    fun onResume()
    fun onPause()
    /**
     * True when the screen was open and is now hidden.
     */
    fun close(): Boolean
}
