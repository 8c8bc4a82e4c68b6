/*
 * Fills the header of a VOD details screen with bookmark buttons, vote buttons, a download
 * indicator and text lines of metadata. Click callbacks are wired once at construction and default
 * to no-ops. bind hands its flags to updateBookmarkViews, VoteButtonsHolder and
 * DownloadStateHolder, then sets each metadata line through setTextOrGone. Every bind parameter
 * except info has a default that hides bookmarks and votes and skips the download part.
 */
package com.talnemex.v3.holders

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.talnemex.kotlin.extensions.view.setTextOrGone
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.utils.RatingFormatter
import com.talnemex.v3.items.BaseVodInfo
import com.talnemex.v3.items.DownloadState
import com.talnemex.v3.items.VoteItem
import com.talnemex.v3.items.WatchAvailabilityState

class VodDetailsHeaderHolder(
    itemView: View,
    addToBookmarks: () -> Unit = {},
    removeFromBookmarks: () -> Unit = {},
    voteUp: () -> Unit = {},
    voteDown: () -> Unit = {},
    onDownloadClick: (DownloadState) -> Unit = {}
) {
    private val bookmarkContainer = itemView.findViewById<FrameLayout>(R.id.bookmarkContainer)
    private val addBookmarkView = itemView.findViewById<ImageView>(R.id.addBookmarkButton).apply {
        setOnClickListener { addToBookmarks() }
    }
    private val removeBookmarkView = itemView.findViewById<ImageView>(R.id.removeBookmarkButton).apply {
        setOnClickListener { removeFromBookmarks() }
    }

    private val ratingsView = itemView.findViewById<TextView>(R.id.ratings)
    private val yearAndCountriesView = itemView.findViewById<TextView>(R.id.yearAndCountries)
    private val genresView = itemView.findViewById<TextView>(R.id.genres)
    private val catalogNameView = itemView.findViewById<TextView>(R.id.catalogName)
    private val studiosView = itemView.findViewById<TextView>(R.id.studios)

    private val voteUpView = itemView.findViewById<ImageView>(R.id.voteUp).apply {
        setOnClickListener { voteUp() }
    }
    private val voteDownView = itemView.findViewById<ImageView>(R.id.voteDown).apply {
        setOnClickListener { voteDown() }
    }
    private val infoContainer = itemView.findViewById<ConstraintLayout>(R.id.infoLayout)

    // The vote views already have their click listeners; this holder receives the same views for
    // binding.
    private val voteButtons = VoteButtonsHolder(voteUpView, voteDownView)

    // The download callback is wrapped in a lambda that forwards the state unchanged.
    private val downloadStateHolder: DownloadStateHolder = DownloadStateHolder(
        containerView = itemView.findViewById<FrameLayout>(R.id.downloadsContainer),
        onDownloadClick = { downloadState -> onDownloadClick(downloadState) }
    )

    // Resolved once from the item's context and passed to RatingFormatter on every bind.
    private val ratingColor = ContextCompat.getColor(itemView.context, R.color.ratings)

    // When bookmarks are hidden, the whole container hides and the inner buttons keep their
    // earlier visibility; when shown, exactly one of add or remove is visible.
    private fun updateBookmarkViews(showBookmarks: Boolean, isBookmarked: Boolean) {
        if (showBookmarks) {
            addBookmarkView.setVisible(!isBookmarked)
            removeBookmarkView.setVisible(isBookmarked)
            bookmarkContainer.setVisible(true)
        } else {
            bookmarkContainer.setVisible(false)
        }
    }

    fun bind(
        info: BaseVodInfo,
        showBookmarks: Boolean = false,
        isBookmarked: Boolean = false,
        showVotes: Boolean = false,
        item: VoteItem? = null,
        downloadState: DownloadState? = null,
        watchAvailabilityState: WatchAvailabilityState? = null
    ) {
        updateBookmarkViews(showBookmarks, isBookmarked)
        voteButtons.bind(showVotes, item)

        // The download holder is bound only when both values are given; otherwise it keeps
        // whatever state and visibility it had before.
        if (downloadState != null && watchAvailabilityState != null) {
            downloadStateHolder.bind(downloadState = downloadState, watchAvailabilityState = watchAvailabilityState)
        }

        ratingsView.setTextOrGone(RatingFormatter.formatRatings(info.ratings, ratingColor))
        // With a year and two countries this gives the year and the first country joined by ", ";
        // with neither it passes an empty string.
        yearAndCountriesView.setTextOrGone(listOfNotNull(info.year?.toString(), info.countries.firstOrNull()).joinToString())
        // Genres and studios are joined with the default ", " separator, so an empty list yields
        // an empty string.
        genresView.setTextOrGone(info.genres.joinToString())
        catalogNameView.setTextOrGone(info.catalogName)
        studiosView.setTextOrGone(info.studios.joinToString())
    }
}
