/*
 * Binds one playing event into a details panel: headline info, availability times, an HTML
 * description with an expand or collapse toggle, titled credit lines, a horizontal screenshot
 * strip, purchase options and a pager of related event lists. The only public entry is
 * renderContent. It fills every child view, then recomputes the expand state and rebuilds the
 * pager tabs. The expand state lives in one flag that persists across renders. It is applied only
 * after the short description has been laid out, because the toggle depends on its line count.
 * Click callbacks passed to the constructor are only forwarded to the purchase holder and to the
 * event list rows.
 */
package com.talnemex.v3.holders

import android.text.format.DateUtils
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.register
import com.talnemex.kotlin.extensions.view.isVisible
import com.talnemex.kotlin.extensions.view.setTextOrGone
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.libcommonutils.html.HtmlFormatter
import com.talnemex.libcommonutils.html.ImageLoadingGetter
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.player.online.PlayerContent
import com.talnemex.utils.DateFormatter
import com.talnemex.utils.DiffAdapterUtils
import com.talnemex.utils.ItemPagerAdapter
import com.talnemex.utils.RatingFormatter
import com.talnemex.v3.items.EventType
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.WatchAvailabilityState
import com.talnemex.v3.items.Image
import com.talnemex.v3.viewholders.EventViewHolder3
import com.talnemex.v3.viewholders.ImageViewHolder
import com.talnemex.widgets.ViewPagerTv6
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import app.android.recycler.disableChangeAnimations
import java.util.ArrayList

/**
 * Holds references to views under rootView, found once at construction, so renderContent can be
 * called repeatedly for new content without further lookups.
 */
class PlayerEventDetailsHolder(
        private val rootView: View,
        onEventClick: (ProgramEventItem) -> Unit,
        onIconClicked: (ProgramEventInfoItem) -> Unit,
        goToProducts: () -> Unit,
        goToRents: () -> Unit,
        goToPurchases: () -> Unit,
        goToSeasonsPurchaseOptions: () -> Unit,
        onProductClick: (ProductItem) -> Unit,
        onProductPriceClick: (ProductItem) -> Unit,
        onRentClick: (PaymentPlan.RentPlan) -> Unit
) {
    private val tabs = rootView.findViewById<TabLayout>(R.id.tabs)
    private val title = rootView.findViewById<TextView>(R.id.title)
    private val viewPager = rootView.findViewById<ViewPagerTv6>(R.id.pager)
    private val pagerContainer = rootView.findViewById<LinearLayout>(R.id.pager_container)
    /**
     * Purchase options are delegated wholesale to this holder, which receives all navigation and
     * price or rent callbacks.
     */
    private val purchaseOptionsHolder = PurchaseOptionsHolder(
            view = rootView.findViewById(R.id.purchases),
            goToProducts = goToProducts,
            goToRents = goToRents,
            goToPurchases = goToPurchases,
            goToSeasonsPurchaseOptions = goToSeasonsPurchaseOptions,
            listView = rootView.findViewById(R.id.purchases_list),
            onProductClick = onProductClick,
            onProductPriceClick = onProductPriceClick,
            onRentClick = onRentClick
    )
    private val infoView = rootView.findViewById<View>(R.id.info)
    private val nameView = infoView.findViewById<TextView>(R.id.name)
    private val availableSinceView = infoView.findViewById<TextView>(R.id.available_since)
    private val availableUntilView = infoView.findViewById<TextView>(R.id.available_until)
    private val subtitleView = infoView.findViewById<TextView>(R.id.subtitle)

    /**
     * The formatter follows the device's 12 or 24 hour preference. It is used for start, end and
     * catch-up times.
     */
    private val timeFormat = android.text.format.DateFormat.getTimeFormat(rootView.context)

    /**
     * Each page is an EventsTab. Its tab label is resolved from the tab's string resource, and its
     * view holder is wired to the event and icon click callbacks.
     */
    private val pagerAdapter = ItemPagerAdapter<EventsTab>(R.layout.item_event_view_pager,
            getTitle = { rootView.resources.getString(it.title) },
            createViewHolder = { view, layoutId -> EventsViewHolder(view, layoutId, onEventClick, onIconClicked) }
    )

    private val detailsView = rootView.findViewById<View>(R.id.details)
    private val descriptionView = detailsView.findViewById<TextView>(R.id.description)
    private val seasonEpisodeView = detailsView.findViewById<TextView>(R.id.season_episode)
    private val releaseDateView = detailsView.findViewById<TextView>(R.id.release_date)
    private val countriesView = detailsView.findViewById<TextView>(R.id.countries)
    private val directorsView = detailsView.findViewById<TextView>(R.id.directors)
    private val writersView = detailsView.findViewById<TextView>(R.id.writers)
    private val actorsView = detailsView.findViewById<TextView>(R.id.actors)
    private val genresView = detailsView.findViewById<TextView>(R.id.genres)
    private val ageRestrictionView = detailsView.findViewById<TextView>(R.id.age_restriction)
    private val programTypeView = detailsView.findViewById<TextView>(R.id.program_type)
    private val screenshotsTitleView = detailsView.findViewById<TextView>(R.id.screenshots_title)
    private val screenshotsListView = detailsView.findViewById<RecyclerView>(R.id.screenshots_list)

    private val shortDescription = detailsView.findViewById<TextView>(R.id.short_description)
    private val fullDescription = detailsView.findViewById<LinearLayout>(R.id.full_description)
    private val expand = detailsView.findViewById<Button>(R.id.expand)
    private val collapse = detailsView.findViewById<Button>(R.id.collapse)

    private val accentColor = ContextCompat.getColor(rootView.context, R.color.accent)
    /**
     * Not reset by renderContent, so a panel expanded for one event stays expanded for the next.
     */
    private var expanded: Boolean = false
    /**
     * Detail lines whose visibility decides whether an expand button is needed, even when the
     * short description itself fits.
     */
    private val textViews = listOf(seasonEpisodeView, releaseDateView, countriesView, directorsView, writersView, actorsView, genresView, ageRestrictionView, programTypeView, screenshotsTitleView)

    init {
        // Horizontal strip that snaps item starts to the leading edge. Nested scrolling is off so
        // an enclosing scroll container keeps vertical drags.
        with(screenshotsListView) {
            disableChangeAnimations()
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            GravitySnapHelper(Gravity.START).attachToRecyclerView(this)
        }

        expand.setOnClickListener {
            expanded = true
            updateExpandState()
        }
        collapse.setOnClickListener {
            expanded = false
            updateExpandState()
        }
        // Lets links inside the spanned HTML description respond to taps in both the short and
        // full views.
        shortDescription.movementMethod = LinkMovementMethod.getInstance()
        descriptionView.movementMethod = LinkMovementMethod.getInstance()
    }

    fun renderContent(
            event: PlayerContent.Event?,
            watchAvailabilityState: WatchAvailabilityState
    ) {
        // With a null event nothing is touched, so views keep whatever was bound last.
        if (event != null) {
            // Any state other than WithPurchases is passed as null.
            purchaseOptionsHolder.bindOptions(watchAvailabilityState as? WatchAvailabilityState.WithPurchases)
            val programEvent = event.item.event

            nameView.text = programEvent.name
            subtitleView.setTextOrGone(programEvent.subtitle)

            val startTime = timeFormat.format(programEvent.startAt)
            val endTime = timeFormat.format(programEvent.endAt)
            val date = DateFormatter.formatDayMonth(programEvent.startAt)
            // Until text is built only when a catch-up end exists. An end later today shows just
            // the time. Any other day shows the day-month date, a comma, then the time.
            val untilDate = programEvent.info.catchupEnd?.let {
                val timeOrDate = if (DateUtils.isToday(it.time)) timeFormat.format(it) else DateFormatter.formatDayMonth(it) + ", " + timeFormat.format(it)
                rootView.resources.getString(R.string.until_date, timeOrDate)
            }
            availableUntilView.setTextOrGone(untilDate)

            // Current events use the at-time string, others the available-since string. Both
            // receive date, start time and end time as format arguments.
            availableSinceView.setTextOrGone(rootView.resources.getString(if (programEvent.type == EventType.CURRENT) R.string.at_time else R.string.available_since_date_and_time, date, startTime, endTime))

            // Re-setting the text refreshes the views once embedded images are loaded
            val clickableDescription = HtmlFormatter.fromHtml(programEvent.descriptionHtml, ImageLoadingGetter { descriptionView.text = descriptionView.text; shortDescription.text = shortDescription.text })

            // The same spanned text feeds the full and short description views, so the image
            // getter refreshes both.
            descriptionView.setTextOrGone(clickableDescription)
            shortDescription.setTextOrGone(clickableDescription)
            setTitledText(seasonEpisodeView, R.string.season_episode_title, programEvent.formatSeasonAndEpisode(rootView.context))
            setTitledText(ageRestrictionView, R.string.age_restriction_title, programEvent.ageRestrictionTag)
            val detailedEvent = event.item.program
            setTitledText(releaseDateView, R.string.release_date_title, detailedEvent.productionYear?.toString())
            // The singular title is chosen by the raw list size. For example, ["X", ""] has size
            // two and gets the plural title although only "X" is shown.
            setTitledText(countriesView, if (detailedEvent.countries.size == 1) R.string.country_title else R.string.countries_title, detailedEvent.countries.joinNonEmpty())
            setTitledText(directorsView, R.string.director_title, detailedEvent.directors.joinNonEmpty())
            setTitledText(writersView, R.string.writers_title, detailedEvent.writers.joinNonEmpty())
            setTitledText(actorsView, R.string.actors_title, detailedEvent.actors.joinNonEmpty())
            setTitledText(genresView, R.string.genres_title, detailedEvent.genres.joinNonEmpty())
            setTitledText(programTypeView, R.string.type_title, detailedEvent.programType)
            // Items are set before the adapter is attached, and the strip and its title share one
            // visibility rule based on whether any preview image exists.
            screenshotsAdapter.setItems(detailedEvent.preview)
            screenshotsListView.adapter = screenshotsAdapter
            screenshotsTitleView.setVisible(detailedEvent.preview.isNotEmpty())
            screenshotsListView.setVisible(detailedEvent.preview.isNotEmpty())
            // Runs after all titled lines are set, because their visibility feeds the need-expand
            // check.
            updateExpandState()
            // Empty lists produce no tab. Catch-ups present and future events empty gives one
            // broadcasts tab. Both present gives two tabs in that order.
            val eventsTabs = listOfNotNull(
                    event.item.availableCatchups.takeIf { it.isNotEmpty() }?.let { EventsTab(R.string.broadcasts_title, it) },
                    event.item.futureEvents.takeIf { it.isNotEmpty() }?.let { EventsTab(R.string.upcoming_title, it) })

            pagerAdapter.setItems(eventsTabs)
            viewPager.adapter = pagerAdapter
            pagerContainer.setVisible(eventsTabs.size > 0)
            // One tab shows a plain title instead of a tab bar. Two show the tab bar, with the
            // title hidden although its text is still set to the first tab. Zero hides the whole
            // container.
            title.setVisible(eventsTabs.size == 1)
            title.text = eventsTabs.firstOrNull()?.let { title.resources.getString(it.title) }
            tabs.setVisible(eventsTabs.size > 1)
            // Linked after the adapter is assigned, so the tab bar is rebuilt from the current
            // pages. Fixed mode spreads the one or two tabs across the width.
            tabs.setupWithViewPager(viewPager)
            tabs.tabMode = TabLayout.MODE_FIXED
        }
    }

    /**
     * A null or empty value yields null text. Otherwise the title and value are combined by
     * RatingFormatter, using the accent colour.
     */
    private fun setTitledText(view: TextView, res: Int, value: String?) {
        view.setTextOrGone(
                value?.takeIf { it.isNotEmpty() }?.let {
                    RatingFormatter.formatRating(
                            view.resources.getString(res),
                            accentColor,
                            it
                    )
                }
        )
    }

    /**
     * Drops empty entries before joining. For example, ["A", "", "B"] becomes "A, B", and an
     * all-empty list becomes "", which setTitledText treats like a missing value.
     */
    private fun List<String>.joinNonEmpty(): String =
            mapNotNullTo(ArrayList()) { it.takeIf { it.isNotEmpty() } }
                    .joinToString(", ")

    private fun updateExpandState() {
        // Line count is only known once the text has been laid out
        if (shortDescription.layout == null) shortDescription.post { applyExpandState() }
        else applyExpandState()
    }

    /**
     * needExpand is true if the short description exceeds its max lines or any extra detail line
     * is visible. For example, collapsed with an overflowing description: the full block is
     * hidden, the short one shown, expand shown and collapse hidden.
     */
    private fun applyExpandState() {
        val needExpand = (shortDescription.lineCount > TextViewCompat.getMaxLines(shortDescription)) ||
                textViews.any { it.isVisible }

        fullDescription.setVisible(expanded)
        // A blank description keeps the short view hidden even when collapsed.
        shortDescription.setVisible(!expanded && !shortDescription.text.isNullOrBlank())
        expand.setVisible(needExpand && !expanded)
        collapse.setVisible(needExpand && expanded)
    }

    /**
     * Declared after the init block but first used in renderContent, so it is already initialized
     * by then. Each item width comes from the screenshot_width dimension.
     */
    private val screenshotsAdapter = DiffAdapter.create {
        register<Image>(R.layout.item_screenshot) {
            DiffAdapterUtils.applyGridItemWidth(it, R.dimen.screenshot_width)
            ImageViewHolder(it)
        }
    }

    /**
     * One pager page: a string resource id for its label and the events it lists.
     */
    private data class EventsTab(val title: Int, val list: List<ProgramEventItem>)

    /**
     * Renders one tab as a vertical event list. Row clicks go straight to the callbacks supplied
     * at construction.
     */
    private class EventsViewHolder(
            itemView: View,
            layoutId: Int,
            onEventClick: (ProgramEventItem) -> Unit,
            onIconClicked: (ProgramEventInfoItem) -> Unit
    ) : ItemPagerAdapter.ViewHolder<EventsTab>(itemView, layoutId) {
        private val recyclerView = itemView.findViewById<RecyclerView>(R.id.events_recycler)

        private val adapter = DiffAdapter.create {
            register<ProgramEventItem>(R.layout.item_program_event) { EventViewHolder3(it, onEventClick, onIconClicked) }
        }

        init {
            with(recyclerView) {
                layoutManager = LinearLayoutManager(itemView.context)
                adapter = this@EventsViewHolder.adapter
                // Unlike the screenshot strip, this list handles its own nested scrolling inside
                // the pager page.
                isNestedScrollingEnabled = true
                disableChangeAnimations()
            }
        }

        /**
         * Replaces the list contents on each bind. DiffAdapter works out the row changes, with
         * change animations disabled above.
         */
        override fun bind(item: EventsTab) {
            adapter.setItems(item.list)
        }
    }
}
