/*
 * Binds a channel list, a horizontal timeline scroller, a time label and a live button to
 * successive TvGuideState values passed to updateState. While the channel list scrolls, a new
 * state is parked in pendingState and the list keeps its last channels; the scroll listener
 * replays the parked state once scrolling settles. Timeline offsets and timestamps convert
 * linearly through pixelsPerDay, measured from startTime. User drags on the timeline go out
 * through onTimelineScrollTo, and programmatic timeline scrolling pauses while the user is
 * touching it.
 */
package com.talnemex.tv.guide.smartphone

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.android.recycler.addOnScrollStateChangedListener
import app.android.recycler.disableChangeAnimations
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.Identifiable
import com.talnemex.tv.guide.core.schedule.TvGuideChannel
import com.talnemex.tv.guide.core.schedule.TvGuideState
import java.text.DateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class TvGuideHolder<TChannel : Identifiable, TEvent : Identifiable>(
    private val list: RecyclerView,
    private val timelineScroll: TvGuideTimelineScrollView,
    private val currentTimeLabel: TextView,
    private val liveButton: View,
    private val adapter: DiffAdapter,
    private val getCurrentTimeMs: () -> Long,
    private val selectedItem: Any?,
    private val pixelsPerDay: Int,
    private val onChannelsScrollIdleStateChanged: (Boolean) -> Unit,
    private val onTimelineScrollIdleStateChanged: (Boolean) -> Unit,
    private val onTimelineScrollTo: (Date) -> Unit,
    private val startTime: Long,
    private val endTime: Long
) {
    /**
     * Holds only the newest state received during a scroll, so earlier ones are dropped; cleared
     * when applied.
     */
    private var pendingState: TvGuideState<TChannel, TEvent>? = null
    /**
     * Channel items last given to the adapter, reused while scrolling so rows do not shift under
     * the finger.
     */
    private var lastChannels: List<TvGuideChannel<TChannel, TEvent>>? = null
    private val liveThresholdMs = TimeUnit.MINUTES.toMillis(5)
    private var idle = true

    private val timeFormat: DateFormat by lazy {
        android.text.format.DateFormat.getTimeFormat(list.context)
    }

    /**
     * False while the user touches the timeline, so updateState does not scroll it against the
     * drag.
     */
    private var syncTimeline = true

    init {
        list.disableChangeAnimations()
        list.layoutManager = LinearLayoutManager(list.context)
        list.setHasFixedSize(true)
        // Every change to idle flushes any parked state, so none is lost when scrolling ends.
        list.addOnScrollStateChangedListener {
            idle = it == RecyclerView.SCROLL_STATE_IDLE
            onChannelsScrollIdleStateChanged.invoke(idle)
            if (idle) {
                val state = pendingState
                if (state != null) {
                    pendingState = null
                    updateState(state)
                }
            }
        }
        list.addItemDecoration(DividerItemDecoration(list.context, DividerItemDecoration.VERTICAL))
        // Maps an offset to a time: with pixelsPerDay 2400, an offset of 1200 is half a day,
        // 43,200,000 ms after startTime.
        timelineScroll.setOnScrollOffsetChangedByUserListener { offset ->
            onTimelineScrollTo(
                Date((offset.toFloat() / pixelsPerDay * 86_400_000L).toLong() + startTime)
            )
        }
        timelineScroll.setOnScrollStateIdleListener { idle ->
            syncTimeline = idle
            onTimelineScrollIdleStateChanged(idle)
        }
        liveButton.setOnClickListener {
            onTimelineScrollTo(Date(getCurrentTimeMs.invoke()))
        }
    }

    fun updateState(state: TvGuideState<TChannel, TEvent>) {
        // While the channel list is being scrolled, keep its current items and apply the state once it is idle
        val newState = if (idle) {
            pendingState = null
            state
        } else {
            pendingState = state
            // Only the channel list is frozen; the timestamp and other fields of the new state
            // still apply.
            lastChannels?.let { channels ->
                state.copy(
                    items = channels
                )
            } ?: state
        }

        lastChannels = newState.items

        // The condition reads the incoming state, not the frozen one, and the selected item is
        // appended after the channels while loading.
        adapter.setItems(
            if (state.items.isNotEmpty() &&
                state.isLoading &&
                selectedItem != null
            ) {
                newState.items + selectedItem
            } else {
                newState.items
            }
        )
        // Attaches the adapter on the first call only.
        if (list.adapter != adapter) {
            list.adapter = adapter
        }

        currentTimeLabel.text = timeFormat.format(Date(newState.selectedTimestamp))
        if (syncTimeline) {
            // Clamps to the guide range, so a timestamp before startTime scrolls to offset 0.
            val time = maxOf(startTime, minOf(endTime, newState.selectedTimestamp))
            timelineScroll.scrollToOffset(((time - startTime).toFloat() / 86_400_000L * pixelsPerDay).toInt())
        }
        // Enabled only when the selected time is more than five minutes away from now.
        liveButton.isEnabled = abs(getCurrentTimeMs.invoke() - newState.selectedTimestamp) > liveThresholdMs
    }
}
