/*
 * Drives one channel's horizontal, start-snapping events row and reports the event a user scroll
 * settles on through onEventSelected. bindChannel and the scroll listener share state: ready is
 * true only while the list is idle, scrollPending marks an unsettled user drag, and pendingItem
 * keeps a bind that arrived while the list was moving. A bind that arrives while the list is
 * moving is replayed when the list goes idle, unless a user drag is pending; in that case only
 * selectedItem changes.
 */
package com.talnemex.tv.guide.smartphone

import android.view.View
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.android.recycler.addOnScrollStateChangedListener
import app.android.recycler.disableChangeAnimations
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.DiffAdapterFactory
import com.talnemex.difflist.Identifiable
import com.talnemex.difflist.DefaultViewHolder
import com.talnemex.difflist.register
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.tv.guide.core.schedule.TvGuideChannel

class TvGuideChannelHolder<TChannel : Identifiable, TEvent : Identifiable>(
        private val loading: View,
        private val unavailable: View,
        private val eventsList: RecyclerView,
        private val onEventSelected: (TEvent) -> Unit,
        private val itemWidth: Int,
        private val registerViewHolder: DiffAdapterFactory.Builder<Unit>.() -> Unit
) {
    /**
     * True only inside bindChannel's update; the scroll listener reports no selection while it is
     * set.
     */
    private var updating = false
    /**
     * Set by a drag and cleared when the list goes idle.
     */
    private var scrollPending = false
    private var selectionPending = false
    /**
     * Last item passed to bindChannel, even if it is not shown yet; its selectedPosition is
     * compared with the snapped position.
     */
    private var selectedItem: TvGuideChannel<TChannel, TEvent>? = null
    private var pendingItem: TvGuideChannel<TChannel, TEvent>? = null
    /**
     * Events currently shown, used to map a snapped position back to an event.
     */
    private var events: List<TEvent>? = null

    private val layoutManager = LinearLayoutManager(eventsList.context, LinearLayoutManager.HORIZONTAL, false)
    private val adapter: DiffAdapter

    /**
     * Starts true, so the first bind applies at once.
     */
    private var ready = true

    init {
        adapter = DiffAdapter.create {
            registerViewHolder()
            // Sentinel rows take the itemWidth width.
            register(Sentinel::class.java, R.layout.item_tv_guide_sentinel, maxRecycledViewsCount, false, {
                it.layoutParams.width = itemWidth
                DefaultViewHolder<Sentinel>(it)
            }, null)
        }
        with(eventsList) {
            layoutManager = this@TvGuideChannelHolder.layoutManager
            adapter = this@TvGuideChannelHolder.adapter
            disableChangeAnimations()
            isNestedScrollingEnabled = false
            setHasFixedSize(true)
        }
        val snapHelper = GravitySnapHelper(GravityCompat.START, true)
        snapHelper.attachToRecyclerView(eventsList)
        eventsList.addOnScrollStateChangedListener {
            val isIdle = it == RecyclerView.SCROLL_STATE_IDLE
            val isDragging = it == RecyclerView.SCROLL_STATE_DRAGGING
            ready = isIdle
            scrollPending = scrollPending || isDragging
            if (isIdle) {
                // A finished user scroll makes the snapped item a selection candidate
                selectionPending = scrollPending
                scrollPending = false
                if (selectionPending) {
                    // Detect selected item
                    val position = snapHelper.findSnapView(this.layoutManager)?.let { this.layoutManager.getPosition(it) }
                    // With three events, snapping to the sentinel gives position 3, where
                    // getOrNull returns null, so nothing is reported; snapping back to the
                    // selected position also reports nothing.
                    if (position != null && selectedItem != null && selectedItem?.selectedPosition != position && !updating) {
                        // Notify item selection
                        events?.getOrNull(position)?.let { onEventSelected(it) }
                    }
                }
                // Show pending item
                pendingItem?.let { bindChannel(it) }
            }
        }
    }

    fun bindChannel(item: TvGuideChannel<TChannel, TEvent>) {
        selectedItem = item
        // A bind during a user drag is not kept, and it replaces any older pending item.
        pendingItem = if (!ready && !scrollPending) item else null
        if (!ready) {
            // Wait until recycler view move to idle state
            return
        }
        updating = true
        val events = item.events
        // A sentinel item always follows the loaded events
        adapter.setItems(events?.plus(Sentinel) ?: emptyList())
        // Scroll to the selected event
        item.selectedPosition?.takeIf { events != null && events.size > it && it >= 0 }?.let {
            scrollPending = false
            layoutManager.scrollToPositionWithOffset(it, 0)
        }
        this.events = events
        selectionPending = false
        // Null events show loading, an empty list shows unavailable, and otherwise only the list
        // is visible.
        loading.setVisible(events == null)
        unavailable.setVisible(events != null && events.isEmpty())
        eventsList.setVisible(events != null && events.isNotEmpty())
        updating = false
    }

    private object Sentinel
}
