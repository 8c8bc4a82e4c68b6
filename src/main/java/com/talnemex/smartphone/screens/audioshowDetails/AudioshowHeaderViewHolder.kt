/*
 * Binds an AudioshowHeader to the header card of an audioshow details screen. It fills the cover,
 * texts, rating, metadata rows, the play/pause button, the availability banner with up to two
 * action buttons, watch progress, purchase options, downloads and votes. bindItem pushes the item
 * into the views and into three helper holders. Click listeners set up in init read the item bound
 * at click time and route to the constructor callbacks or to lambdas carried on item.availability.
 * The isPlaying and isDescriptionExpanded flags carry state between bindItem and those listeners.
 */
package com.talnemex.smartphone.screens.audioshowDetails

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.isVisible
import com.talnemex.kotlin.extensions.view.setTextOrGone
import com.talnemex.kotlin.extensions.view.setTextResOrGone
import com.talnemex.smartphone.R
import com.talnemex.utils.RatingFormatter
import com.talnemex.v3.holders.DownloadStateHolder
import com.talnemex.v3.holders.PurchaseOptionsHolder
import com.talnemex.v3.holders.VoteButtonsHolder
import com.talnemex.v3.items.DownloadState
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.WatchAvailabilityState
import com.talnemex.v3.items.PurchaseMessage
import com.talnemex.v3.items.WatchAvailabilityState.ActivePlaybackState
import com.talnemex.v3.items.WatchAvailabilityState.AdultCheckRequired
import com.talnemex.v3.items.WatchAvailabilityState.EulaAcceptanceRequired
import com.talnemex.v3.items.WatchAvailabilityState.RestrictedForPlatform
import com.talnemex.v3.items.WatchAvailabilityState.Unavailable
import com.talnemex.v3.items.WatchAvailabilityState.UnpaidSubscription
import com.talnemex.v3.items.WatchAvailabilityState.WithPurchases
import com.talnemex.v3.items.WatchAvailabilityState.WithPurchases.AuthRequired
import com.talnemex.widgets.AutoResizeTextView
import com.talnemex.widgets.BaseImageView
import com.talnemex.widgets.DonutProgressNoText

/**
 * The constructor callbacks are not stored as fields; they are only captured by the listeners and
 * holders created below.
 */
class AudioshowHeaderViewHolder(
    itemView: View,
    onPartPlayClick: (part: AudioshowDetails.Part) -> Unit,
    onPartPauseClick: (part: AudioshowDetails.Part) -> Unit,
    onPartDownloadClick: (part: AudioshowDetails.Part) -> Unit,
    onDownloadAllClick: () -> Unit,
    onVoteUpClick: () -> Unit,
    onVoteDownClick: () -> Unit,
    onProductClick: (ProductItem) -> Unit,
    onProductPriceClick: (ProductItem) -> Unit,
    onRentClick: (PaymentPlan.RentPlan) -> Unit
) : ItemViewHolder<AudioshowHeader>(itemView) {

    private val cover: BaseImageView = itemView.findViewById(R.id.image)
    private val title: TextView = itemView.findViewById(R.id.header_title)
    private val subtitle: TextView = itemView.findViewById(R.id.page_subtitle)
    private val description: TextView = itemView.findViewById(R.id.description)
    private val rating: TextView = itemView.findViewById(R.id.text_rating)
    private val recordLabel: TextView = itemView.findViewById(R.id.text_year_label)
    private val recordText: TextView = itemView.findViewById(R.id.text_year)
    private val durationLabel: TextView = itemView.findViewById(R.id.text_duration_label)
    private val durationText: TextView = itemView.findViewById(R.id.text_duration)
    private val authorLabel: TextView = itemView.findViewById(R.id.text_author_label)
    private val authorText: TextView = itemView.findViewById(R.id.text_author)
    private val actorsLabel: TextView = itemView.findViewById(R.id.text_actors_label)
    private val actorsText: TextView = itemView.findViewById(R.id.text_actors)
    private val playPauseButton: ImageView = itemView.findViewById(R.id.btn_play)
    private val readMoreButton: Button = itemView.findViewById(R.id.btn_read_more)
    private val availabilityMessage: AutoResizeTextView = itemView.findViewById(R.id.text_avail_message)
    private val availabilityPositiveButton: AppCompatButton = itemView.findViewById(R.id.btn_avail_positive)
    private val availabilityNegativeButton: AppCompatButton = itemView.findViewById(R.id.btn_avail_negative)

    /**
     * Picks the banner text; the caller hands a null result to setTextOrGone. ActivePlaybackState
     * yields text only when purchaseMessage is the Present variant. RestrictedForPlatform joins
     * platforms with the default ", " separator, so platforms A and B appear as "A, B" inside the
     * string.
     */
    private fun getAvailabilityMessage(state: WatchAvailabilityState?): CharSequence? {
        return when (state) {
            is AuthRequired -> resources.getString(R.string.if_you_have_an_account)
            is ActivePlaybackState -> (state.purchaseMessage as? PurchaseMessage.Present)?.describe(resources)
            is EulaAcceptanceRequired -> state.message
            is UnpaidSubscription -> resources.getString(R.string.this_content_is_not_included_in_you_subscription)
            is RestrictedForPlatform -> resources.getString(R.string.playback_not_available_in_your_country, state.platforms.joinToString())
            is Unavailable -> state.message
            else -> null
        }
    }

    /**
     * Only the adult check shows a negative button; every other state hides it.
     */
    private fun getAvailabilityNegativeTextRes(state: WatchAvailabilityState?): Int? {
        return if (state is AdultCheckRequired) R.string.not_yet else null
    }

    /**
     * Only these four states get a positive button. This when must stay in step with the positive
     * click listener in init, which acts on the same four states.
     */
    private fun getAvailabilityPositiveTextRes(state: WatchAvailabilityState?): Int? {
        return when (state) {
            is AuthRequired -> R.string.sign_in_item
            is AdultCheckRequired -> R.string.title_i_am_adult
            is EulaAcceptanceRequired -> R.string.i_agree
            is UnpaidSubscription -> R.string.offers
            else -> null
        }
    }

    private val watchProgress: DonutProgressNoText = itemView.findViewById(R.id.watch_progress)
    private val watchCompleted: ImageView = itemView.findViewById(R.id.watch_completed)
    private val voteUpButton: ImageView = itemView.findViewById(R.id.voteUp)
    private val voteDownButton: ImageView = itemView.findViewById(R.id.voteDown)
    private val bookmarkContainer: FrameLayout = itemView.findViewById(R.id.container_bookmarks)
    private val contentLayout: ConstraintLayout = itemView.findViewById(R.id.content_layout)
    private val providerLabel = itemView.findViewById<TextView>(R.id.text_element_provider_label)
    private val providerText = itemView.findViewById<TextView>(R.id.text_element_provider)
    /**
     * The single download button uses download-all only when the item allows it and playback is
     * active. Otherwise it downloads the only part, and it does nothing when there is no single
     * part.
     */
    private val downloadsHolder = DownloadStateHolder(itemView.findViewById(R.id.downloadsContainer)) {
        // Copying the property into a local lets the null-safe check smart-cast it for the rest of
        // the lambda.
        val item = item
        if (item?.canDownloadAllParts == true && item.availability?.state is ActivePlaybackState) {
            onDownloadAllClick()
        } else {
            item?.info?.onlyPart?.let(onPartDownloadClick)
        }
    }
    private val accentColor = ContextCompat.getColor(this@AudioshowHeaderViewHolder.context, R.color.primary)
    private val votesHolder = VoteButtonsHolder(itemView.findViewById(R.id.voteUp), itemView.findViewById(R.id.voteDown))

    /**
     * Only the read-more button changes this, and bindItem never resets it, so the flag survives
     * rebinds of this holder.
     */
    private var isDescriptionExpanded = false
    /**
     * Mirrors item.isPlaying from the last bind where playback was ready; the play button reads it
     * to choose pause over play.
     */
    private var isPlaying = false
    /**
     * Holds the last applied bookmark visibility, so updateBookmarkLayout changes layout params
     * only when the value flips.
     */
    private var isBookmarkVisible = false

    /**
     * The three navigation references read item when called, so they follow whichever item is
     * currently bound.
     */
    private val purchaseOptionsHolder = PurchaseOptionsHolder(
        itemView.findViewById(R.id.purchaseOptions),
        ::goToProducts,
        ::goToRents,
        ::goToPurchases,
        null,
        onProductClick = onProductClick,
        onProductPriceClick = onProductPriceClick,
        onRentClick = onRentClick
    )

    /**
     * These metadata rows are hidden together while the description is collapsed.
     */
    private val detailViews = listOf(actorsText, actorsLabel, authorText, authorLabel, durationText, durationLabel,
        recordText, recordLabel, providerText, providerLabel)

    init {
        // Lets links inside the availability message respond to taps.
        availabilityMessage.movementMethod = LinkMovementMethod.getInstance()

        // Does nothing without a single part; bindItem hides the button in that case anyway.
        playPauseButton.setOnClickListener {
            item?.info?.onlyPart?.let { part ->
                if (isPlaying) onPartPauseClick(part) else onPartPlayClick(part)
            }
        }

        readMoreButton.setOnClickListener {
            // Flips the flag, then rebinds so bindItem redraws the collapsed or expanded layout
            // from the new value.
            isDescriptionExpanded = !isDescriptionExpanded
            item?.let { bindItem(it) }
        }

        // Matches getAvailabilityPositiveTextRes: each of the four states that shows a button
        // invokes its matching lambda on availability, and a null lambda is skipped.
        availabilityPositiveButton.setOnClickListener {
            val availability = item?.availability?.state
            val item = item?.availability
            when (availability) {
                is AuthRequired -> item?.goToSignIn?.invoke()
                is AdultCheckRequired -> item?.onAdultCheckAccepted?.invoke()
                is EulaAcceptanceRequired -> item?.onEulaAccepted?.invoke()
                is UnpaidSubscription -> item?.goToSubscriptions?.invoke()
                else -> Unit
            }
        }

        // Only the adult check has a negative action, matching getAvailabilityNegativeTextRes.
        availabilityNegativeButton.setOnClickListener {
            val availability = item?.availability?.state
            when (availability) {
                is AdultCheckRequired -> item?.availability?.onAdultCheckDeclined?.invoke()
                else -> Unit
            }
        }

        // Votes go straight to the constructor callbacks.
        voteUpButton.setOnClickListener {
            onVoteUpClick()
        }
        voteDownButton.setOnClickListener {
            onVoteDownClick()
        }
    }

    private fun updateBookmarkLayout() {
        // Runs at the end of bindItem, after downloadsHolder.bind, so isContainerVisible reflects
        // the newly bound item.
        val visible = !downloadsHolder.isContainerVisible && !bookmarkContainer.isVisible
        if (visible != isBookmarkVisible) {
            // Switch the vote button's constraint mode depending on whether downloads or bookmarks are shown
            val layoutParams = voteUpButton.layoutParams as ConstraintLayout.LayoutParams
            // Switches the chain style of the vote-up button between two raw ConstraintLayout
            // values by mutating its layout params in place.
            layoutParams.horizontalChainStyle = if (visible) 2 else 1
            isBookmarkVisible = visible
        }
    }

    private fun goToProducts() {
        item?.availability?.goToProducts?.invoke()
    }

    private fun goToPurchases() {
        item?.availability?.goToPurchases?.invoke()
    }

    private fun goToRents() {
        item?.availability?.goToRents?.invoke()
    }

    override fun bindItem(item: AudioshowHeader) {
        val info = item.info

        cover.setImageSource(info.cover)
        title.text = info.title
        subtitle.text = info.subtitle?.trim()
        description.text = info.description?.trim()

        rating.setTextOrGone(RatingFormatter.instance.formatRatings(info.ratings, rating.currentTextColor))

        val onlyPart = info.onlyPart
        val hasOnlyPart = onlyPart != null
        // The play button needs both a single part and active playback. For example, a single part
        // under AuthRequired keeps the button hidden.
        val readyToPlay = onlyPart != null && item.availability.state is ActivePlaybackState

        when {
            readyToPlay -> {
                playPauseButton.isVisible = true
                if (item.isPlaying) {
                    isPlaying = true
                    playPauseButton.setImageResource(R.drawable.pause)
                } else {
                    isPlaying = false
                    playPauseButton.setImageResource(R.drawable.play)
                }
            }
            else -> playPauseButton.isVisible = false
        }

        // Read-more shows only when there is no single part; with a single part, the else branch
        // below always fills the detail rows.
        readMoreButton.isVisible = !hasOnlyPart

        availabilityNegativeButton.setTextResOrGone(getAvailabilityNegativeTextRes(item.availability.state))
        availabilityPositiveButton.setTextResOrGone(getAvailabilityPositiveTextRes(item.availability.state))
        availabilityMessage.setTextOrGone(getAvailabilityMessage(item.availability.state))

        // A missing part counts as progress 0. Values 1..99 show the ring, exactly 100 shows the
        // completed icon, and 0 or anything above 100 shows neither.
        val progress = item.info.onlyPart?.watchedProgress ?: 0
        watchProgress.setProgress(progress)
        watchProgress.isVisible = progress in 1..99
        watchCompleted.isVisible = progress == 100

        // Any state that is not WithPurchases reaches the holder as null.
        purchaseOptionsHolder.bindOptions(item.availability.state as? WithPurchases)

        // Elvis binds tighter than the logical operators, so available is (isDownloadable ?:
        // false) || (canDownloadAllParts && active playback). For example, no single part,
        // canDownloadAllParts true and AuthRequired give false.
        downloadsHolder.bind(
            DownloadState(
                available = item.info.onlyPart?.isDownloadable ?: false ||
                    item.canDownloadAllParts && item.availability.state is ActivePlaybackState,
                downloadInfo = item.info.onlyPart?.downloadInfo
            ),
            item.availability.state
        )

        votesHolder.bind(true, item.vote)

        // Must follow downloadsHolder.bind, because it reads the container visibility that bind
        // sets.
        updateBookmarkLayout()

        // This is the collapsed state: no single part and not expanded. It hides every detail row
        // and caps the description at three lines. Otherwise each row is filled, and its label
        // follows the value's visibility.
        if (!hasOnlyPart && !isDescriptionExpanded) {
            readMoreButton.setText(R.string.read_more)
            detailViews.forEach {
                it.isVisible = false
            }
            description.maxLines = 3
        } else {
            // A null year gives a null string, so the row and its label are both hidden.
            recordText.setTextOrGone(info.year?.toString())
            recordLabel.isVisible = recordText.isVisible

            providerText.setTextOrGone(info.catalogName)
            // Copies the raw visibility value, so the label takes exactly the same state as the
            // text.
            providerLabel.visibility = providerText.visibility

            durationText.setTextOrGone(onlyPart?.formatDuration(resources))
            durationLabel.isVisible = durationText.isVisible

            // An empty authors list joins to an empty string, which goes to setTextOrGone like any
            // other text.
            authorText.setTextOrGone(info.authors.joinToString())
            authorLabel.isVisible = authorText.isVisible

            actorsText.setTextOrGone(info.actors.joinToString())
            actorsLabel.isVisible = actorsText.isVisible

            // Lifts the line cap set by the collapsed branch, so a recycled view expands fully.
            description.maxLines = Int.MAX_VALUE
            readMoreButton.setText(R.string.generic_details_title)
        }
    }

    companion object
}
