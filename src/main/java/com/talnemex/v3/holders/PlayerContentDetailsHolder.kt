/*
 * Shows the details panel under the player for the content now playing, and swaps layouts only
 * when the kind of content changes. updateState is the entry point. For null, empty or Loading
 * content it dismisses the open dialog and empties the container. Otherwise it first offers the
 * new content to the current ContentBinder. Only when that binder was built for another content
 * class does createContentHolder clear the container, inflate a layout (inside an ads banner when
 * one is returned) and build a new holder. Callbacks bundles the constructor lambdas so each new
 * holder is wired to the same handlers, and contentState and contentBinder are changed only in
 * updateState.
 */
package com.talnemex.v3.holders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.talnemex.advertisement.AdsBanner
import com.talnemex.advertisement.AdsPlace
import com.talnemex.kotlin.extensions.view.inflateAndAddChild
import com.talnemex.smartphone.R
import com.talnemex.smartphone.options.ContentWithAvailabilityState
import com.talnemex.smartphone.screens.player.online.PlayerContent
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.items.MovieDetailsItem
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.SeriesDetailsWithDownloads
import com.talnemex.v3.items.ShortEpisodeItem
import com.talnemex.v3.items.TrailerItem
import com.talnemex.v3.items.WatchAvailabilityState
import com.talnemex.v3.navigation.Router
import kotlin.reflect.KClass

class PlayerContentDetailsHolder(
    private val detailsContainer: ViewGroup,
    private val router: Router,
    addToBookmarks: () -> Unit,
    removeFromBookmarks: () -> Unit,
    voteUp: () -> Unit,
    voteDown: () -> Unit,
    onEpisodeClick: (ShortEpisodeItem) -> Unit,
    onEventClick: (ProgramEventItem) -> Unit,
    onIconClick: (ProgramEventInfoItem) -> Unit,
    onTrailerClick: (TrailerItem) -> Unit,
    onMovieDownloadClick: (MovieDetailsItem) -> Unit,
    onPauseMovieDownloadClick: (MovieDetailsItem) -> Unit,
    onResumeMovieDownloadClick: (MovieDetailsItem) -> Unit,
    onDeleteMovieDownloadClick: (MovieDetailsItem) -> Unit,
    onRenewMovieDownloadClick: (MovieDetailsItem) -> Unit,
    onDownloadSeriesClick: (SeriesDetailsWithDownloads) -> Unit,
    goToProducts: () -> Unit,
    goToRents: () -> Unit,
    goToPurchases: () -> Unit,
    goToSeasonsPurchaseOptions: () -> Unit,
    onProductClick: (ProductItem) -> Unit,
    onProductPriceClick: (ProductItem) -> Unit,
    onRentClick: (PaymentPlan.RentPlan) -> Unit,
    private val isAuthorized: () -> Boolean,
    private val dialogsHolder: ScreenDialogsHolder
) {
    /**
     * Last value passed to updateState, including null or Loading. It is compared against the next
     * call to skip repeated work, and addContentView reads it.
     */
    private var contentState: ContentWithAvailabilityState? = null
    /**
     * Binder for the views now in detailsContainer. It is null whenever the container was emptied
     * or no holder could be created.
     */
    private var contentBinder: ContentBinder<*, *>? = null
    /**
     * Kept so that every holder built later, after any number of content-type switches, is wired
     * to the same handlers given to the constructor.
     */
    private val callbacks = Callbacks(
        addToBookmarks = addToBookmarks,
        removeFromBookmarks = removeFromBookmarks,
        voteUp = voteUp,
        voteDown = voteDown,
        onEpisodeClick = onEpisodeClick,
        onEventClick = onEventClick,
        onIconClick = onIconClick,
        onTrailerClick = onTrailerClick,
        onMovieDownloadClick = onMovieDownloadClick,
        onPauseMovieDownloadClick = onPauseMovieDownloadClick,
        onResumeMovieDownloadClick = onResumeMovieDownloadClick,
        onDeleteMovieDownloadClick = onDeleteMovieDownloadClick,
        onRenewMovieDownloadClick = onRenewMovieDownloadClick,
        onDownloadSeriesClick = onDownloadSeriesClick,
        goToProducts = goToProducts,
        goToRents = goToRents,
        goToPurchases = goToPurchases,
        goToSeasonsPurchaseOptions = goToSeasonsPurchaseOptions,
        onProductClick = onProductClick,
        onProductPriceClick = onProductPriceClick,
        onRentClick = onRentClick
    )

    /**
     * An equal state does nothing beyond being stored again. A changed state with the same content
     * class only re-renders. For example, going from one Movie to another Movie keeps the inflated
     * views, while going from Movie to Series inflates a new layout.
     */
    fun updateState(contentState: ContentWithAvailabilityState?) {
        if (this.contentState != contentState) {
            val state = contentState?.content
            // Loading is treated like no content, so the panel is cleared while the player loads
            // rather than keeping the previous item's details.
            if (contentState != null && state != null && state !is PlayerContent.Loading) {
                val prevBinder = contentBinder
                // bind returns false when the content's exact class differs from the binder's, and
                // only then is a new layout built. When it returns true, the render has already
                // happened inside bind.
                if (prevBinder != null && prevBinder.bind(state, contentState.watchAvailability)) {
                    // Do nothing
                } else {
                    // Binding right after creation fills the new views. If creation yields null,
                    // contentBinder becomes null and the next state will build from scratch.
                    contentBinder = createContentHolder(state)?.apply { bind(state, contentState.watchAvailability) }
                }
            } else {
                // The open dialog is dismissed before the views are removed, so a dialog opened
                // from the details panel does not outlive it.
                dialogsHolder.dismissCurrent()
                detailsContainer.removeAllViews()
                contentBinder = null
            }
        }
        // Assigned only after the branch above. While a holder is being created, addContentView
        // therefore still sees the previous state.
        this.contentState = contentState
    }

    /**
     * Plain holder for the constructor lambdas; it adds no behaviour of its own.
     */
    private class Callbacks(
        val addToBookmarks: () -> Unit,
        val removeFromBookmarks: () -> Unit,
        val voteUp: () -> Unit,
        val voteDown: () -> Unit,
        val onEpisodeClick: (ShortEpisodeItem) -> Unit,
        val onEventClick: (ProgramEventItem) -> Unit,
        val onIconClick: (ProgramEventInfoItem) -> Unit,
        val onTrailerClick: (TrailerItem) -> Unit,
        val onMovieDownloadClick: (MovieDetailsItem) -> Unit,
        val onPauseMovieDownloadClick: (MovieDetailsItem) -> Unit,
        val onResumeMovieDownloadClick: (MovieDetailsItem) -> Unit,
        val onDeleteMovieDownloadClick: (MovieDetailsItem) -> Unit,
        val onRenewMovieDownloadClick: (MovieDetailsItem) -> Unit,
        val onDownloadSeriesClick: (SeriesDetailsWithDownloads) -> Unit,
        val goToProducts: () -> Unit,
        val goToRents: () -> Unit,
        val goToPurchases: () -> Unit,
        val goToSeasonsPurchaseOptions: () -> Unit,
        val onProductClick: (ProductItem) -> Unit,
        val onProductPriceClick: (ProductItem) -> Unit,
        val onRentClick: (PaymentPlan.RentPlan) -> Unit)

    // Clears the container and adds the layout, wrapped into an ads banner when one is available.
    private fun addContentView(@LayoutRes res: Int): View {
        /**
         * Removing all views first keeps exactly one details layout in the container at a time.
         */
        detailsContainer.removeAllViews()
        /**
         * During updateState this is still the previous state, so type is non-null only when the
         * previous content was Loading with an identity type.
         */
        val state = contentState?.content
        val type = (state as? PlayerContent.Loading)?.identity?.type?.toString()
        /**
         * When addBanner returns null the layout is inflated directly. In both cases the returned
         * view is the root that the holder searches for its children.
         */
        return AdsBanner.addBanner(detailsContainer, res, AdsPlace.ContentDetails, type)
                ?: detailsContainer.inflateAndAddChild(res)
    }

    /**
     * Called only from updateState, which has already filtered out null and Loading. Each branch
     * clears the container, inflates its layout and pairs a holder with the function that renders
     * into it.
     */
    private fun createContentHolder(content: PlayerContent<*>): ContentBinder<*, *>? {
        return when (content) {
            // Idle and Closed share the message layout. Their holder is a placeholder object
            // because the render only sets a fixed string and ignores the content and
            // availability.
            PlayerContent.Idle -> {
                addContentView(R.layout.view_message)
                ContentBinder(PlayerContent.Idle::class, Any(), renderContent = { _, _, _ ->
                    detailsContainer.findViewById<TextView>(R.id.text).setText(R.string.idle_player_video_info)
                })
            }
            PlayerContent.Closed -> {
                addContentView(R.layout.view_message)
                ContentBinder(PlayerContent.Closed::class, Any(), renderContent = { _, _, _ ->
                    detailsContainer.findViewById<TextView>(R.id.text).setText(R.string.closed_content)
                })
            }
            is PlayerContent.Movie -> {
                // allowRating is read from isAuthorized once, here. A change in authorization
                // reaches the panel only when a new holder is built after a content-class switch.
                val view = addContentView(R.layout.view_player_item_movie_details)
                ContentBinder(
                    PlayerContent.Movie::class,
                    PlayerMovieDetailsHolder(
                        rootView = view,
                        addToBookmarks = callbacks.addToBookmarks,
                        removeFromBookmarks = callbacks.removeFromBookmarks,
                        voteUp = callbacks.voteUp,
                        voteDown = callbacks.voteDown,
                        allowRating = isAuthorized(),
                        onTrailerClick = callbacks.onTrailerClick,
                        startMovieDownload = callbacks.onMovieDownloadClick,
                        pauseMovieDownloadClick = callbacks.onPauseMovieDownloadClick,
                        resumeMovieDownloadClick = callbacks.onResumeMovieDownloadClick,
                        deleteMovieDownloadClick = callbacks.onDeleteMovieDownloadClick,
                        renewMovieDownloadClick = callbacks.onRenewMovieDownloadClick,
                        goToProducts = callbacks.goToProducts,
                        goToRents = callbacks.goToRents,
                        goToPurchases = callbacks.goToPurchases,
                        goToSeasonsPurchaseOptions = callbacks.goToSeasonsPurchaseOptions,
                        onProductClick = callbacks.onProductClick,
                        onProductPriceClick = callbacks.onProductPriceClick,
                        onRentClick = callbacks.onRentClick,
                        dialogsHolder = dialogsHolder,
                        router = router
                    ),
                    PlayerMovieDetailsHolder::bind
                )
            }
            is PlayerContent.Series -> {
                // The series holder gets no bookmark callbacks, unlike the movie holder; it only
                // receives the voting and purchase handlers.
                val view = addContentView(R.layout.view_player_item_series_details)
                ContentBinder(
                    PlayerContent.Series::class,
                    PlayerSeriesDetailsHolder(
                        rootView = view,
                        onEpisodeClick = callbacks.onEpisodeClick,
                        onTrailerClick = callbacks.onTrailerClick,
                        onDownloadSeriesClick = callbacks.onDownloadSeriesClick,
                        voteUp = callbacks.voteUp,
                        voteDown = callbacks.voteDown,
                        goToProducts = callbacks.goToProducts,
                        goToRents = callbacks.goToRents,
                        goToPurchases = callbacks.goToPurchases,
                        goToSeasonsPurchaseOptions = callbacks.goToSeasonsPurchaseOptions,
                        onProductClick = callbacks.onProductClick,
                        onProductPriceClick = callbacks.onProductPriceClick,
                        onRentClick = callbacks.onRentClick,
                        allowRating = isAuthorized()
                    ),
                    PlayerSeriesDetailsHolder::bind
                )
            }
            is PlayerContent.Channel -> {
                // Channels use ProductDetailsHolder, with the bookmark callbacks passed as its
                // favorites actions.
                val view = addContentView(R.layout.view_channel_details)
                ContentBinder(
                    PlayerContent.Channel::class,
                    ProductDetailsHolder(
                        rootView = view,
                        addToFavorites = callbacks.addToBookmarks,
                        removeFromFavorites = callbacks.removeFromBookmarks,
                        goToProducts = callbacks.goToProducts,
                        goToRents = callbacks.goToRents,
                        goToPurchases = callbacks.goToPurchases,
                        goToSeasonsPurchaseOptions = callbacks.goToSeasonsPurchaseOptions,
                        onEventClick = callbacks.onEventClick,
                        onProductClick = callbacks.onProductClick,
                        onProductPriceClick = callbacks.onProductPriceClick,
                        onRentClick = callbacks.onRentClick
                    ),
                    ProductDetailsHolder::bind
                )
            }
            is PlayerContent.Event -> {
                // This branch uses renderContent, not bind, as the method reference, so the
                // holder's own render method is the one called on every update.
                val view = addContentView(R.layout.view_player_item_event_details)
                ContentBinder(
                    PlayerContent.Event::class,
                    PlayerEventDetailsHolder(
                        rootView = view,
                        onEventClick = callbacks.onEventClick,
                        onIconClicked = callbacks.onIconClick,
                        goToProducts = callbacks.goToProducts,
                        goToRents = callbacks.goToRents,
                        goToPurchases = callbacks.goToPurchases,
                        goToSeasonsPurchaseOptions = callbacks.goToSeasonsPurchaseOptions,
                        onProductClick = callbacks.onProductClick,
                        onProductPriceClick = callbacks.onProductPriceClick,
                        onRentClick = callbacks.onRentClick
                    ),
                    PlayerEventDetailsHolder::renderContent
                )
            }
            is PlayerContent.Match -> {
                // Match content is shown with the VOD layout, and its reminder action is routed to
                // the same onIconClick handler that events use.
                val view = addContentView(R.layout.view_vod_details)
                ContentBinder(
                    PlayerContent.Match::class,
                    VodDetailsHolder(
                        router = router,
                        rootView = view,
                        onReminderClick = callbacks.onIconClick,
                        goToProducts = callbacks.goToProducts,
                        goToRents = callbacks.goToRents,
                        goToPurchases = callbacks.goToPurchases,
                        goToSeasonsPurchaseOptions = callbacks.goToSeasonsPurchaseOptions,
                        onProductClick = callbacks.onProductClick,
                        onProductPriceClick = callbacks.onProductPriceClick,
                        onRentClick = callbacks.onRentClick
                    ),
                    VodDetailsHolder::bind
                )
            }
            is PlayerContent.News -> {
                // News bypasses addContentView, so no ads banner is added. The holder gets the
                // newsDetails child rather than the inflated root.
                detailsContainer.removeAllViews()
                ContentBinder(
                    PlayerContent.News::class,
                    NewsDetailsHolder(
                        detailsContainer
                            .inflateAndAddChild(R.layout.item_news)
                            .findViewById(R.id.newsDetails)
                    ),
                    renderContent = { holder, state, _ -> holder.renderItem(state) }
                )
            }
            is PlayerContent.Loading -> null
        }
    }

    /**
     * Pairs a holder with a typed render function. T is used only to check the incoming content
     * class before rendering.
     */
    private class ContentBinder<T : PlayerContent<*>, Holder>(
        private val contentClass: KClass<T>,
        private val holder: Holder,
        private val renderContent: (Holder, T, WatchAvailabilityState) -> Unit
    ) {
        /**
         * Separate from bind so the render function is only ever called with content already
         * narrowed to T.
         */
        private fun render(content: T, watchAvailability: WatchAvailabilityState) {
            renderContent(holder, content, watchAvailability)
        }

        // Renders the content only if it has exactly the class this binder was created for.
        fun bind(content: PlayerContent<*>, watchAvailability: WatchAvailabilityState): Boolean {
            // The comparison is of exact classes, so a subclass of contentClass does not match.
            // Once the classes match, the cast to the erased T cannot fail.
            val typedContent = content.takeIf { it::class == contentClass } as? T
            return if (typedContent != null) {
                // Rendering happens inside bind, so a true result tells updateState that the
                // content is already on screen.
                render(typedContent, watchAvailability)
                true
            } else false
        }
    }
}
