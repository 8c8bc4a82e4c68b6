/*
 * Shows a horizontal list of related content inside a bottom sheet hosted by a coordinator layout
 * on the player screen, and reports list scrolling and sheet expansion back through constructor
 * callbacks. The adapter maps each item class to a layout and view holder, while scroll and
 * end-reached listeners report the visible range and a near-end signal. Drag gestures detected
 * elsewhere come in through onScroll and cancelTouch, which replay them into the coordinator with
 * a vertical offset so the sheet can be dragged. updateContent merges new state with the last
 * cached values, reloads the list when it changes, then collapses the sheet if needed and sets its
 * visibility.
 */
package com.talnemex.smartphone.screens.player.holders

import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.android.recycler.addOnEndReachedListener
import app.ui.decoration.SpacingDecoration
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.talnemex.difflist.DiffAdapter
import com.talnemex.kotlin.extensions.view.isVisible
import com.talnemex.kotlin.extensions.view.setTextOrGone
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.Colors
import com.talnemex.smartphone.DimenRes
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.features.related.RelatedState
import com.talnemex.smartphone.features.related.RelatedState.Content
import com.talnemex.smartphone.screens.player.state.ControlsState
import com.talnemex.smartphone.screens.player.state.ControlsState.Hidden
import com.talnemex.smartphone.screens.player.state.ControlsState.VisibleControls.OptionsControls.ExpandedControls
import com.talnemex.smartphone.screens.player.state.PlayerControllerState
import com.talnemex.utils.DiffAdapterUtils
import com.talnemex.utils.Log
import com.talnemex.v3.items.EpisodeEntry
import com.talnemex.v3.items.HasContentIdentity
import com.talnemex.v3.items.OnAirChannelItem
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.items.ShortMoviePosterItem
import com.talnemex.v3.items.ShortSeriesItem
import com.talnemex.v3.viewholders.EventViewHolder
import com.talnemex.v3.viewholders.OnAirChannelViewHolder
import com.talnemex.v3.viewholders.ShortMovieViewHolder
import com.talnemex.v3.viewholders.ShortVodViewHolder
import com.talnemex.v3.viewholders.WatchProgressViewHolder
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper

class RelatedContentHolder(
    rootView: View,
    onRelatedClick: (HasContentIdentity) -> Unit,
    expandRelated: () -> Unit,
    collapseRelated: () -> Unit,
    onScrolledToItem: (first: Int, last: Int) -> Unit,
    onScrollNearToEnd: () -> Unit
) {

    /**
     * Content whose identity the list last scrolled to, so the same content is not scrolled to
     * again on every update.
     */
    private var currentContent: PlayableContent? = null
    private val coordinatorLayout = rootView.findViewById<CoordinatorLayout>(ResourceIds.relatedCoordinator)
    private val sheetLayout = rootView.findViewById<LinearLayout>(ResourceIds.relatedSheet)
    /**
     * Horizontal manager that is also read for the first and last visible positions in the scroll
     * listener.
     */
    private val layoutManager = LinearLayoutManager(sheetLayout.context, LinearLayoutManager.HORIZONTAL, false)
    private val listView = sheetLayout.findViewById<RecyclerView>(ResourceIds.relatedList)
    private val titleView = sheetLayout.findViewById<TextView>(ResourceIds.relatedTitle)
    /**
     * Cached flag, used as the default for updateContent and replaced at the end of each call.
     */
    private var relatedVisible = false

    private val sheetBehavior = BottomSheetBehavior.from(sheetLayout)
    /**
     * Snaps items to the start edge and is attached to the list at the end of init.
     */
    private val snapHelper = GravitySnapHelper(Gravity.START)

    // Value that should be added to drag motion events to properly process the whole gesture within the sheet coordinator
    // Offset is calculated between related list top position and first touch event.
    // Offset is reset when the touch is cancelled
    private var dragOffset: Float = 0f

    /**
     * Each item class gets its own layout and holder factory; the width is applied to the inflated
     * view before the holder is built, and movie posters use a different width value from the
     * other four types.
     */
    private val adapter = DiffAdapter.create {
        addHolder(OnAirChannelItem::class.java, LayoutIds.itemOnAirChannel, maxRecycledViewsCount, false, { _, view ->
            DiffAdapterUtils.instance.applyGridItemWidth(
                view,
                Colors.relatedItemWidth
            )
            OnAirChannelViewHolder(view, onRelatedClick)
        }, null)
        addHolder(ShortMoviePosterItem::class.java, LayoutIds.itemMoviePoster, maxRecycledViewsCount, false, { _, view ->
            DiffAdapterUtils.instance.applyGridItemWidth(
                view,
                Colors.relatedPosterWidth
            )
            ShortMovieViewHolder(
                view,
                onRelatedClick
            )
        }, null)
        addHolder(ShortSeriesItem::class.java, LayoutIds.itemSeries, maxRecycledViewsCount, false, { _, view ->
            DiffAdapterUtils.instance.applyGridItemWidth(
                view,
                Colors.relatedItemWidth
            )
            ShortVodViewHolder(view, onRelatedClick)
        }, null)
        addHolder(EpisodeEntry::class.java, LayoutIds.itemEpisode, maxRecycledViewsCount, false, { _, view ->
            DiffAdapterUtils.instance.applyGridItemWidth(
                view,
                Colors.relatedItemWidth
            )
            WatchProgressViewHolder(view, onRelatedClick)
        }, null)
        addHolder(ProgramEventInfoItem::class.java, LayoutIds.itemEvent, maxRecycledViewsCount, false, { _, view ->
            DiffAdapterUtils.instance.applyGridItemWidth(
                view,
                Colors.relatedItemWidth
            )
            EventViewHolder(view, onRelatedClick)
        }, null)
    }

    /**
     * Last applied player and related state; these act as defaults for updateContent and let it
     * detect when the related content changed.
     */
    private var playerState: PlayerControllerState = PlayerControllerState.Initial
    private var relatedContent: RelatedState = RelatedState.Empty

    init {
        listView.layoutManager = layoutManager
        listView.adapter = adapter
        SpacingDecoration.addTo(
            listView,
            listView.resources.getDimensionPixelSize(DimenRes.relatedItemSpacing)
        )
        // Fires on every scroll step in either direction; the positions can be
        // RecyclerView.NO_POSITION (-1) when no item is laid out.
        listView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                onScrolledToItem(
                    layoutManager.findFirstVisibleItemPosition(),
                    layoutManager.findLastVisibleItemPosition()
                )
            }
        })

        listView.addOnEndReachedListener { onScrollNearToEnd() }

        sheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // onSlide is called repeatedly while the sheet moves, so these callbacks can fire
                // many times per drag; for example, an offset of 0.05 reports collapse and 0.2
                // reports expand.
                if (slideOffset > 0.1) {
                    expandRelated()
                } else {
                    collapseRelated()
                }
            }

            // Only the settled collapsed and expanded states are forwarded; dragging, settling and
            // other states are ignored here.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_COLLAPSED -> collapseRelated()
                    BottomSheetBehavior.STATE_EXPANDED -> expandRelated()
                }
            }
        })
        snapHelper.attachToRecyclerView(listView)
    }

    /**
     * Works on a copy so the caller's event keeps its coordinates; the copy is shifted down by
     * dragOffset, dispatch errors are logged rather than thrown, and the copy is recycled
     * afterwards.
     */
    private fun dispatchToCoordinator(event: MotionEvent) {
        val eventInCoordinator = MotionEvent.obtain(event)
        eventInCoordinator.setLocation(event.x, event.y + dragOffset)
        try {
            coordinatorLayout.dispatchTouchEvent(eventInCoordinator)
        } catch (e: Exception) {
            Log.errorFor(this, e)
        }
        eventInCoordinator.recycle()
    }

    /**
     * The first call of a gesture (offset still 0) stores the sheet top minus the down y and
     * replays both the down and the current event, so the coordinator sees a full gesture; later
     * calls send only the move. For example, with the sheet at y 800 and a down at 300 the offset
     * is 500, so a move at 320 arrives at 820. Always returns true.
     */
    fun onScroll(e1: MotionEvent, e2: MotionEvent): Boolean =
        when {
            dragOffset == 0f -> {
                dragOffset = sheetLayout.y - e1.y
                dispatchToCoordinator(e1) // down event
                dispatchToCoordinator(e2)
                true
            }
            else -> {
                dispatchToCoordinator(e2)
                true
            }
        }

    /**
     * Ends a drag the coordinator is tracking by sending it ACTION_CANCEL, then resets the offset
     * so the next onScroll starts a new gesture. It does nothing if no drag was started.
     */
    fun cancelTouch() {
        if (dragOffset != 0f) {
            val now = System.currentTimeMillis()
            val dummyEvent =
                MotionEvent.obtain(
                    now,
                    now,
                    MotionEvent.ACTION_CANCEL,
                    0F,
                    0F,
                    0
                )
            coordinatorLayout.dispatchTouchEvent(dummyEvent)
            dummyEvent.recycle()
            dragOffset = 0f
        }
    }

    /**
     * True only for expanded controls whose related part is flagged as expanded.
     */
    private fun isExpandedState(controlsState: ControlsState) = (controlsState as? ExpandedControls)?.isRelatedExpanded == true

    /**
     * Every parameter defaults to the cached value, so callers pass only what changed; all four
     * are stored at the end.
     */
    fun updateContent(
        state: PlayerControllerState = playerState,
        content: PlayableContent? = currentContent,
        relatedContent: RelatedState = this.relatedContent,
        relatedVisible: Boolean = this.relatedVisible
    ) {
        // this.relatedContent still holds the previous value here, so items reload only when new
        // Content arrives. currentContent is updated only inside this branch, and scrolling
        // happens only when the content identity changed and is found in the new items; otherwise
        // the index is -1 and the position is kept.
        if (relatedContent is Content && this.relatedContent != relatedContent) {
            titleView.setTextOrGone(relatedContent.title)
            adapter.setItems(relatedContent.items)
            if (currentContent?.contentIdentity != content?.contentIdentity) {
                currentContent = content
                val index =
                    relatedContent.items.indexOfFirst { it.contentIdentity == content?.contentIdentity }
                if (index >= 0) {
                    layoutManager.scrollToPositionWithOffset(index, 0)
                }
            }
        }

        // Shown only outside advertising, with expanded controls, loaded content and the visible
        // flag all true at once.
        val shouldShowRelated =
            state !is PlayerControllerState.Advertising &&
                    (state.controlsState is ExpandedControls) &&
                    relatedContent is Content &&
                    relatedVisible

        // The sheet is reset to collapsed when visibility flips, when controls are hidden or when
        // related is not expanded, but not while it is being dragged or settling, so an ongoing
        // user gesture is not cut off.
        if (coordinatorLayout.isVisible != shouldShowRelated ||
            state.controlsState is Hidden ||
            !isExpandedState(state.controlsState)
        ) {
            if (sheetBehavior.state != BottomSheetBehavior.STATE_DRAGGING &&
                sheetBehavior.state != BottomSheetBehavior.STATE_SETTLING
            ) {
                sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }

        // Visibility is applied after any collapse request, so a shown sheet reappears collapsed.
        coordinatorLayout.setVisible(shouldShowRelated)

        playerState = state
        this.relatedContent = relatedContent
        this.relatedVisible = relatedVisible
    }
}
