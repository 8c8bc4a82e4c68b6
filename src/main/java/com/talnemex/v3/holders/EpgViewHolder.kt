/*
 * Runs a program guide: one tab per day above a single list holding every day's events in a row,
 * with a Unit separator between days. setEvents flattens the days, rebuilds the tabs and scrolls
 * to the latest event that has started. Scrolling the list selects the matching day tab, and
 * selecting a tab scrolls the list. ignoreScroll marks tab selections made by scrolling, so they
 * don't scroll back. Every position is counted over filterEvents, which drops each day's leading
 * events before hour 5.
 */
package com.talnemex.v3.holders

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.DefaultViewHolder
import com.talnemex.difflist.register
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.StringIds
import com.talnemex.utils.DateFormatter
import com.talnemex.v3.items.Day
import com.talnemex.v3.items.DayEvents
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.viewholders.EventViewHolder2
import com.talnemex.widgets.DailyEventsOnTabSelectedListener

class EpgViewHolder(
    rootView: View,
    onEventClick: (ProgramEventItem) -> Unit
) {
    companion object

    private val tabLayout = rootView.findViewById<TabLayout>(ResourceIds.tabsDays)
    private val eventsList = rootView.findViewById<RecyclerView>(ResourceIds.eventsList)
    private val epgContainer = rootView.findViewById<LinearLayout>(ResourceIds.epgContainer)

    private val layoutManager = LinearLayoutManager(eventsList.context)
    private var eventsByDay: List<DayEvents>? = null

    /**
     * -1 means no tab is chosen yet, so the next scroll callback selects one wherever it lands.
     */
    private var selectedTab = -1
    private var ignoreScroll = false

    private val epgAdapter: DiffAdapter = DiffAdapter.create {
        register<ProgramEventItem>(
            layoutId = LayoutIds.PROGRAM_EVENT_CELL,
            maxCachedCount = maxRecycledViewsCount
        ) { view ->
            EventViewHolder2(view, onEventClick)
        }
        register<Unit>(
            layoutId = LayoutIds.SEPARATOR, maxCachedCount = maxRecycledViewsCount
        ) { DefaultViewHolder(it) }
    }

    init {
        eventsList.layoutManager = layoutManager
        eventsList.adapter = epgAdapter

        eventsList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                eventsByDay?.let { dayEvents ->
                    val visiblePosition = layoutManager.findFirstVisibleItemPosition()
                    var eventsCount = 0
                    var scrollPosition = 0
                    // Each day's events are followed by one separator item
                    for (day in dayEvents) {
                        val events = filterEvents(day)
                        // Stops at the first day whose items reach the first visible position. For
                        // example, with days of 3 and 4 events and visible position 5: 3 > 4 is
                        // false, then 4+3+1 > 4 is true, so day 1 is selected.
                        if (events.size + eventsCount + scrollPosition > visiblePosition - 1) {
                            break
                        }
                        eventsCount += events.size
                        scrollPosition++
                    }
                    if (selectedTab != scrollPosition) {
                        // Marks the coming selection as scroll-driven, so the tab listener leaves
                        // the list where it is.
                        ignoreScroll = true
                        tabLayout.getTabAt(scrollPosition)?.select()
                    }
                }
            }
        })
        tabLayout.addOnTabSelectedListener(DailyEventsOnTabSelectedListener { position ->
            selectedTab = position
            if (!ignoreScroll) {
                // The day's start in the flat list is the filtered events of all earlier days plus
                // one separator per earlier day, which is added below as position.
                val offset = eventsByDay?.take(position)?.sumOf { filterEvents(it).size } ?: 0
                val selectedDayEvents = eventsByDay?.getOrNull(position)
                // For today, lands on the last event that isn't in the future, or on the first
                // event if all are future. For other days, lands on their first event. With days
                // of 3 and 4 events, index 1 of day 1 gives 3+1+1 = 5.
                val itemPosition = if (selectedDayEvents != null && selectedDayEvents.day.isCurrent) {
                    filterEvents(selectedDayEvents).indexOfLast { !it.info.future }.coerceAtLeast(0)
                } else {
                    0
                }
                layoutManager.scrollToPositionWithOffset(offset + itemPosition + position, 0)
            }
            // Reset after every selection, so only that one scroll-driven selection is skipped.
            ignoreScroll = false
        })
    }

    /**
     * Keeps a day's events from the first one starting at hour 5 or later. Events after that are
     * kept whatever their hour. The adapter items and both listeners rely on this same filter, so
     * their positions line up.
     */
    private fun filterEvents(dayEvents: DayEvents): List<ProgramEventItem> {
        val items = mutableListOf<ProgramEventItem>()
        var dayStarted = false
        dayEvents.events.forEach { event ->
            if (dayStarted) {
                items += event
            } else {
                if (event.startAt.hours >= 5) {
                    items += event
                    dayStarted = true
                }
            }
        }
        return items
    }

    private fun formatDayLabel(day: Day) = if (day.isCurrent) {
        eventsList.resources.getString(StringIds.today)
    } else {
        DateFormatter.formatDayMonthWeekDay(day.middleOfTheDay)
    }

    fun setEvents(eventsByDay: List<DayEvents>) {
        // Days with no events get no tab; a day whose events all start before hour 5 still gets a
        // tab with an empty section.
        val dayWithEvents = eventsByDay.filter { it.events.isNotEmpty() }
        // An equal list leaves the items, tabs and scroll untouched.
        if (this.eventsByDay != dayWithEvents) {
            selectedTab = -1
            ignoreScroll = false
            this.eventsByDay = dayWithEvents
            // Adds a separator after each day and drops the last one; days of 3 and 4 events give
            // 8 items, with the separator at index 3.
            val items = dayWithEvents.fold(mutableListOf(), { acc: MutableList<Any>, events ->
                acc.addAll(filterEvents(events))
                acc.add(Unit)
                acc
            }).dropLast(1)
            epgAdapter.setItems(items)
            tabLayout.removeAllTabs()
            dayWithEvents.map { it.day }
                .forEach { day ->
                    tabLayout.addTab(tabLayout.newTab().apply { text = formatDayLabel(day) }, false)
                }
            val position = items.indexOfLast { it is ProgramEventItem && !it.info.future }
            layoutManager.scrollToPositionWithOffset(position, 0)
        }
        // Runs even for unchanged data, and hides the whole guide when no day has events.
        epgContainer.setVisible(!dayWithEvents.isEmpty())
    }
}
