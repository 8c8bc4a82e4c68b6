/*
 * Shows a competition calendar as one tab and one page per day. showState decides which of the
 * offline label, the loading indicator, or the tabs and pager are visible. It passes content to
 * showCalendar, which rebuilds the pager only when the calendar differs from the one kept in
 * calendarInfo.
 */
package com.talnemex.v3.view

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.talnemex.app.TvApplication
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.StringIds
import com.talnemex.utils.DateFormatter
import com.talnemex.v3.contract.CompetitionCalendarContract
import com.talnemex.v3.fragment.CompetitionEventsByDayFragment
import com.talnemex.v3.items.CompetitionCalendarInfo
import com.talnemex.v3.items.ContentState
import com.talnemex.widgets.DailyEventsOnTabSelectedListener
import kotlin.math.abs

class CompetitionCalendarView(
        private val toolbar: Toolbar,
        private val viewPager: ViewPager,
        private val tabLayout: TabLayout,
        private val offlineLabel: View,
        private val loadingIndicator: View,
        private val fragmentManager: FragmentManager
) : MvpView<Any>(), CompetitionCalendarContract {

    init {
        tabLayout.addOnTabSelectedListener(DailyEventsOnTabSelectedListener())
    }

    override fun showState(state: ContentState<CompetitionCalendarInfo>) {
        // An Empty state shows the offline label, and the tabs and pager show only when the state
        // carries content.
        offlineLabel.setVisible(state is ContentState.Empty<*>)
        loadingIndicator.setVisible(state is ContentState.Loading)

        val calendar = (state as? ContentState.Content)?.content
        calendar?.let { showCalendar(it) }

        tabLayout.setVisible(calendar != null)
        viewPager.setVisible(calendar != null)
    }

    private fun showCalendar(info: CompetitionCalendarInfo) {
        toolbar.title = toolbar.context.getString(StringIds.competition_calendar_title, info.date)

        // An equal calendar keeps the adapter and the user's current page, and a different one
        // resets both. When no day is current, the closest day is the one whose start or end lies
        // nearest to now: at 12:00, a day ending at 10:00 (2 h away) wins over one starting at
        // 15:00 (3 h away).
        if (calendarInfo != info) {
            calendarInfo = info
            viewPager.adapter = DayPagerAdapter(fragmentManager, info)
            tabLayout.setupWithViewPager(viewPager)

            // Select the current day, otherwise the day closest to now
            val time = System.currentTimeMillis()
            (info.days
                    .withIndex()
                    .firstOrNull { it.value.isCurrent }
                    ?: info.days
                            .withIndex()
                            .minBy { minOf(abs(time - it.value.startAt.time), abs(time - it.value.endAt.time)) })
                    ?.let { viewPager.currentItem = it.index }
        }
    }

    /**
     * Null until the first content arrives, so the first calendar always builds the pager.
     */
    private var calendarInfo: CompetitionCalendarInfo? = null

    /**
     * Item ids put the calendar's hash in the upper 32 bits and the position in the lower 32 bits,
     * so hash 5 at position 2 gives 5 × 2^32 + 2 = 21474836482.
     */
    private class DayPagerAdapter(fm: FragmentManager, private val info: CompetitionCalendarInfo) : FragmentPagerAdapter(fm) {
        override fun getCount(): Int = info.days.size

        /**
         * Returns null past the last day; the current day is titled with the today string and the
         * other days by their midday date.
         */
        override fun getPageTitle(position: Int): CharSequence? = info.days
                .getOrNull(position)
                ?.let {
                    when {
                        it.isCurrent -> TvApplication.instance.getString(StringIds.today)
                        else -> DateFormatter.instance.formatDayMonthWeekDay(it.middleOfTheDay)
                    }
                }

        override fun getItem(position: Int) = CompetitionEventsByDayFragment.newInstance(info.days[position], info.competitionId, info.channels)

        /**
         * Ties each page to this calendar, so fragments kept for another calendar are not reused.
         */
        override fun getItemId(position: Int): Long = (info.hashCode().toLong() shl 32) or position.toLong()
    }
}
