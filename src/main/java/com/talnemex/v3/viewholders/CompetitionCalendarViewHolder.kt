/*
 * Binds a competition calendar card that keeps a horizontal list of events and a snapping day
 * picker in step with each other. A tap on a day, or the picker settling on a new position, sets
 * selectedDay, refreshes the days' selection flags and scrolls the events toward that day. When
 * the user finishes dragging the events list past the selected day, the day that the visible
 * events fall into is selected and the picker follows. selectedDay is the state both lists share.
 * The day adapter is attached on the first bind that has an item, so the picker's first scroll can
 * be instant.
 */
package com.talnemex.v3.viewholders

import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import app.android.recycler.addOnScrollStateChangedListener
import app.android.recycler.disableChangeAnimations
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.difflist.ItemWithSelection
import com.talnemex.difflist.register
import com.talnemex.smartphone.DimenRes
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.StringIds
import com.talnemex.tv.guide.core.schedule.Interval
import com.talnemex.v3.items.CompetitionEventsCalendarItem
import com.talnemex.v3.items.Day
import com.talnemex.v3.items.ProgramEventItem
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.transform.ScaleTransformer

class CompetitionCalendarViewHolder(
    itemView: View,
    private val onMoreClick: (CompetitionEventsCalendarItem) -> Unit,
    private val onEventClick: (ProgramEventItem) -> Unit
) : ItemViewHolder<CompetitionEventsCalendarItem>(itemView) {
    private val title: TextView = itemView.findViewById(ResourceIds.title)
    private val moreButton: Button = itemView.findViewById(ResourceIds.more)
    private val eventsScroll: RecyclerView = itemView.findViewById(ResourceIds.eventsList)
    private val calendarScroll: DiscreteScrollView = itemView.findViewById(ResourceIds.daysList)
    private val eventsAdapter = DiffAdapter.create {
        // Each event row is an EventProgressViewHolder that forwards its clicks to onEventClick.
        register(ProgramEventItem::class.java, LayoutIds.eventItem, dependencies, false, {
            EventProgressViewHolder(it, onEventClick)
        }, null)
    }
    private val calendarAdapter = DiffAdapter.create {
        register(ItemWithSelection::class.java, LayoutIds.dayItem, dependencies, false, {
            DayViewHolder(it) { selection ->
                if (selectedDay != selection.item) {
                    selectedDay = selection.item
                    updateCalendarItems()
                    scrollCalendarToSelectedDay(true)
                    scrollEventsToSelectedDay()
                }
            }
        }, null)
    }
    private val paddingCard = resources.getDimensionPixelSize(DimenRes.cardPadding)
    private val eventsScrollLayoutManager = LinearLayoutManager(eventsScroll.context, LinearLayoutManager.HORIZONTAL, false)

    /**
     * Set once and never cleared, so later binds only replace the day items and do not re-attach
     * the adapter or jump the picker again.
     */
    private var calendarAdapterAttached = false

    /**
     * Only a drag sets this flag. Programmatic scrolls settle to idle without dragging, so they
     * never reach onUserScrollingFinished. A fling after a drag reports once, when it finally goes
     * idle.
     */
    private var isUserScrolling = false

    private var selectedDay: Day? = null

    init {
        moreButton.setOnClickListener { item?.let { onMoreClick(it) } }
        eventsScroll.layoutManager = eventsScrollLayoutManager
        eventsScroll.adapter = eventsAdapter
        with(calendarScroll) {
            disableChangeAnimations()
            setNestedScrollingEnabled(false)
            setHasFixedSize(true)
            setItemTransitionTimeMillis(200)
            setItemTransformer(ScaleTransformer.Builder().setMinScale(0.9f).build())
            // Fires when the picker settles on a centred position, whether from a swipe or from
            // the scrolls made here.
            addOnItemChangedListener { viewHolder, position -> onDaySelected(viewHolder, position) }
        }
        eventsScroll.addOnScrollStateChangedListener {
            when (it) {
                RecyclerView.SCROLL_STATE_DRAGGING -> isUserScrolling = true
                RecyclerView.SCROLL_STATE_IDLE -> {
                    if (isUserScrolling) {
                        isUserScrolling = false
                        onUserScrollingFinished()
                    }
                }
            }
        }
        // Aligns the first visible event to the start edge after each scroll.
        GravitySnapHelper(Gravity.START).attachToRecyclerView(eventsScroll)
    }

    private fun getVisibleInterval(): Interval {
        // Fully visible positions are preferred, with partly visible ones as the fallback, for
        // example when one wide card fills the view.
        val start = eventsScrollLayoutManager.findFirstCompletelyVisibleItemPosition().takeIf { it != RecyclerView.NO_POSITION }
            ?: eventsScrollLayoutManager.findFirstVisibleItemPosition()
        val end = eventsScrollLayoutManager.findLastCompletelyVisibleItemPosition().takeIf { it != RecyclerView.NO_POSITION }
            ?: eventsScrollLayoutManager.findLastVisibleItemPosition()
        val events = item?.events
        val intervalStart = events?.getOrNull(start)?.startAt
        val intervalEnd = events?.getOrNull(end)?.endAt
        // The fallback covers missing events and NO_POSITION, because getOrNull returns null for
        // an index of -1.
        return if (intervalStart != null && intervalEnd != null) Interval(intervalStart, intervalEnd) else Interval(0, 0)
    }

    private fun onUserScrollingFinished() {
        val currentSelectedDay = selectedDay ?: return
        val visibleInterval = getVisibleInterval()
        // If the visible events begin after the selected day ends, the user moved forward, so the
        // first day ending at or after the visible start is chosen. If they end before the day
        // starts, the user moved back, so the last day starting at or before the visible end is
        // chosen. Any overlap keeps the current day.
        val day = when {
            visibleInterval.start > currentSelectedDay.endAt -> {
                item?.days?.firstOrNull { day -> day.endAt >= visibleInterval.start }
            }
            visibleInterval.end < currentSelectedDay.startAt -> {
                item?.days?.lastOrNull { day -> day.startAt <= visibleInterval.end }
            }
            else -> null
        }
        // The events list is not scrolled here, since the user has just placed it.
        if (day != null) {
            selectedDay = day
            updateCalendarItems()
            scrollCalendarToSelectedDay(true)
        }
    }

    private fun onDaySelected(calendarItem: RecyclerView.ViewHolder?, position: Int) {
        val item = item ?: return
        // Picker positions match indexes in item.days, because updateCalendarItems maps days one
        // to one.
        val day = item.days.getOrNull(position)
        // When a tap has already set selectedDay, the picker's later settle finds the same day, so
        // the update and the scroll are not repeated.
        if (day != null && selectedDay != day) {
            selectedDay = day
            updateCalendarItems()
            scrollEventsToSelectedDay()
        }
    }

    private fun scrollEventsToPosition(position: Int, smooth: Boolean) {
        // Positions past the current event count are ignored.
        if (position < eventsAdapter.itemCount) {
            if (smooth) {
                eventsScroll.smoothScrollToPosition(position)
            } else {
                // An offset of 0 puts the event at the start edge, matching the START snap.
                eventsScrollLayoutManager.scrollToPositionWithOffset(position, 0)
            }
        }
    }

    // Scrolls the events so that the selected day becomes visible when it is outside the visible interval
    private fun scrollEventsToSelectedDay(smooth: Boolean = true) {
        val day = selectedDay ?: return
        val visibleInterval = getVisibleInterval()
        // If the selected day lies before the visible range, the target is the last event that
        // starts before the day ends, or index 0 if no event does. If it lies after, the target is
        // the first event that ends after the day starts, or the last index if none does.
        if (visibleInterval.start >= day.endAt) {
            val timelineIndex = item?.events?.indexOfLast { it.startAt.before(day.endAt) }?.takeIf { it >= 0 }
            scrollEventsToPosition(timelineIndex ?: 0, smooth)
        } else if (visibleInterval.end <= day.startAt) {
            val timelineIndex = item?.events?.indexOfFirst { it.endAt.after(day.startAt) }?.takeIf { it >= 0 }
            scrollEventsToPosition(timelineIndex ?: eventsAdapter.itemCount - 1, smooth)
        }
    }

    private fun scrollCalendarToSelectedDay(smooth: Boolean = false) {
        val index = item?.days?.indexOfFirst { it == selectedDay } ?: return
        if (index >= 0) {
            // Posting waits until the picker has laid out its adapter and items before scrolling.
            calendarScroll.post {
                if (smooth) {
                    calendarScroll.smoothScrollToPosition(index)
                } else {
                    calendarScroll.scrollToPosition(index)
                }
            }
        }
    }

    private fun updateCalendarAdapter() {
        if (calendarAdapterAttached) return
        // With no item bound, nothing is attached, and the next bind tries again.
        item?.apply {
            if (calendarScroll.adapter != calendarAdapter) {
                calendarScroll.adapter = calendarAdapter
                calendarAdapterAttached = true
                // Scroll to the selected day without animation
                scrollCalendarToSelectedDay()
            }
        }
    }

    private fun updateCalendarItems() {
        val item = item ?: return
        // The whole day list is rebuilt each time, with a true flag only on the day equal to
        // selectedDay.
        calendarAdapter.setItems(item.days.map { ItemWithSelection(it, it == selectedDay) })
    }

    override fun bindItem(calendarItem: CompetitionEventsCalendarItem) {
        title.text = resources.getString(StringIds.competitionCalendarTitle, calendarItem.info.date)
        val selectedDay = selectedDay
        // The previous selection survives rebinds while the new data still contains it. Otherwise
        // the current day is chosen, or else the last day, or null when there are no days.
        if (selectedDay == null || !calendarItem.days.contains(selectedDay)) {
            this.selectedDay = calendarItem.days.let { it.firstOrNull { it.isCurrent } ?: it.lastOrNull() }
        }

        // This is read before setItems, so it is true only for the first data that brings events
        // into an empty list. That gives one instant jump to the selected day.
        val firstInit = eventsAdapter.itemCount == 0 && calendarItem.events.isNotEmpty()
        updateCalendarItems()
        eventsAdapter.setItems(calendarItem.events)
        updateCalendarAdapter()

        if (firstInit) {
            scrollEventsToSelectedDay(false)
        }
    }
}
