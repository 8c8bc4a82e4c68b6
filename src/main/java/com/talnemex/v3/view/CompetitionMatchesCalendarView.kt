/*
 * Shows a competition's matches grouped by day, as ViewPager pages with one TabLayout tab per day,
 * each page listing its matches in a RecyclerView. showState toggles the status views and passes
 * any content to updateDays. updateDays keeps the last list in days, so it can tell the first load
 * from later refreshes. On the first load it rebinds the pager and opens the day nearest to now.
 * On later loads it only re-aligns the tab strip. Match clicks on a page go to the router, and
 * reminder clicks go to the presenter.
 */
package com.talnemex.v3.view

import com.talnemex.difflist.register
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.talnemex.v3.contract.MatchesCalendarCallback
import com.talnemex.v3.contract.MatchesCalendarContract
import app.android.recycler.disableChangeAnimations
import com.google.android.material.tabs.TabLayout
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.ItemKey
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.R
import com.talnemex.utils.DateFormatter
import com.talnemex.utils.ItemPagerAdapter
import com.talnemex.v3.items.ContentState
import com.talnemex.v3.items.Day
import com.talnemex.v3.items.MatchInfoItem
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.ReminderViewHolder
import com.talnemex.widgets.DailyEventsOnTabSelectedListener
import kotlin.math.abs

class CompetitionMatchesCalendarView(
    private val viewPager: ViewPager,
    private val tabLayout: TabLayout,
    private val offlineLabel: View,
    private val loadingIndicator: View,
    private val router: Router
) : MvpView<MatchesCalendarCallback>(),
    MatchesCalendarContract {
    /**
     * Tab titles come from each pair's Day, and every page gets its own MatchesDayViewHolder.
     * While no presenter is attached, reminder clicks do nothing because of presenter?.
     */
    private val pagerAdapter = ItemPagerAdapter<Pair<Day, List<MatchInfoItem>>>(
        R.layout.item_matches_day,
        { it.first.formatDayTitle() },
        { view, position ->
            MatchesDayViewHolder(
                view,
                position,
                { router.showContentDetails(it.contentIdentity, ItemKey.of(it)) },
                { presenter?.onEventClick(it) })
        })

    /**
     * This stays null until the first content arrives, which is how updateDays recognises the
     * first load.
     */
    private var days: List<Pair<Day, List<MatchInfoItem>>>? = null

    init {
        viewPager.adapter = pagerAdapter
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.addOnTabSelectedListener(DailyEventsOnTabSelectedListener())
    }

    /**
     * The current day is titled with the "today" string. Any other day is formatted from its
     * middleOfTheDay.
     */
    private fun Day.formatDayTitle() = if (isCurrent) {
        resources.getString(R.string.today)
    } else {
        DateFormatter.formatDayMonthWeekDay(middleOfTheDay)
    }

    private fun updateDays(newDays: List<Pair<Day, List<MatchInfoItem>>>) {
        // This is a structural equality check, so an identical list received again does no pager
        // work.
        if (days != newDays) {
            pagerAdapter.setItems(newDays)
            if (days == null) {
                // On first load select today, or else the day closest to now
                val now = System.currentTimeMillis()
                // If no day is current, the day whose start or end is closest to now wins. For
                // example, a day that ended 1h ago beats one that starts in 5h, because 1h < 5h.
                val selectedDay = newDays.withIndex().firstOrNull { it.value.first.isCurrent }
                    ?: newDays.withIndex().minByOrNull { minOf(abs(now - it.value.first.startAt.time), abs(now - it.value.first.endAt.time)) }
                // The adapter and tabs are bound again so the tabs reflect the new pages before
                // the jump.
                viewPager.adapter = pagerAdapter
                tabLayout.setupWithViewPager(viewPager)
                selectedDay?.let {
                    // The jump is not animated (false), so the opening page appears directly.
                    viewPager.setCurrentItem(it.index, false)
                }
            } else {
                // This is posted to run after the tab strip lays out its new tabs, so the scroll
                // offset is measured against them.
                tabLayout.post { scrollToCurrentTab() }
            }
            days = newDays
        }
    }

    private fun scrollToCurrentTab() {
        // Offset 0f scrolls the strip to the tab exactly, and false leaves the selected indicator
        // unchanged.
        tabLayout.setScrollPosition(viewPager.currentItem, 0f, false)
    }

    override fun showState(state: ContentState<List<Pair<Day, List<MatchInfoItem>>>>) {
        offlineLabel.setVisible(state is ContentState.Empty)
        loadingIndicator.setVisible(state is ContentState.Loading)
        // Non-content states hide the pager and tabs but keep the cached days, so the next content
        // is not treated as a first load.
        val days = (state as? ContentState.Content)?.content
        days?.let { updateDays(it) }
        tabLayout.setVisible(days != null)
        viewPager.setVisible(days != null)
    }

    /**
     * Each instance is the page for one day, and it owns its own diff adapter for that day's
     * matches.
     */
    class MatchesDayViewHolder(
        itemView: View,
        position: Int,
        onMatchClick: (MatchInfoItem) -> Unit,
        onReminderClick: (ProgramEventInfoItem) -> Unit
    ) :
        ItemPagerAdapter.ViewHolder<Pair<Day, List<MatchInfoItem>>>(itemView, position) {
        private val list: RecyclerView = itemView.findViewById(R.id.list)
        private val adapter = DiffAdapter.create {
            register(
                MatchInfoItem::class.java,
                R.layout.item_match,
                maxRecycledViewsCount,
                false,
                { ReminderViewHolder(it, onReminderClick, onMatchClick) },
                null
            )
        }

        init {
            list.layoutManager = LinearLayoutManager(itemView.context)
            list.adapter = adapter
            list.disableChangeAnimations()
        }

        /**
         * Only the pair's match list is shown; the Day is used only for the tab title.
         */
        override fun bind(item: Pair<Day, List<MatchInfoItem>>) {
            adapter.setItems(item.second)
        }
    }
}
