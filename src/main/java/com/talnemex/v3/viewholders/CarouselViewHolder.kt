/*
 * Binds a list of banners into a horizontally looping carousel that advances by itself. bindItem
 * loads the banners, arms a delayed runnable and sets the autoScroll flag. Each time the runnable
 * fires it moves one item forward and re-arms itself, which repeats every DELAY_SCROLL ms. Touches
 * and recycling cancel the pending runnable. While the user drags, updateForegrounds tints the
 * outgoing and incoming banners with an accent overlay in proportion to the scroll offset.
 */
package com.talnemex.v3.viewholders

import android.animation.ArgbEvaluator
import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.android.recycler.disableChangeAnimations
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.smartphone.ColorResources
import com.talnemex.smartphone.ResourceIds
import com.talnemex.utils.DiffAdapterUtils
import com.talnemex.v3.items.BannersList
import com.talnemex.v3.navigation.Router
import com.yarolegovich.discretescrollview.DiscreteScrollView
import kotlin.math.abs

class CarouselViewHolder(itemView: View, router: Router) : ItemViewHolder<BannersList>(itemView) {
    private val list = itemView.findViewById<DiscreteScrollView>(ResourceIds.list)
    private val adapter = DiffAdapterUtils.instance.createHorizontalAdapter(router)

    /**
     * The inner adapter is wrapped so positions loop, which lets scrollToNext keep adding one to
     * the current position without reaching an end.
     */
    private val wrapperAdapter = com.yarolegovich.discretescrollview.InfiniteScrollAdapter<ItemViewHolder<*>>(adapter)

    private val colorEvaluator = ArgbEvaluator()
    private val accentColor = ContextCompat.getColor(itemView.context, ColorResources.carousel)

    /**
     * Stays false until the first bind, so a runnable that fires early does nothing; onRecycled
     * sets it back to false.
     */
    private var autoScroll = false

    private val autoScrollRunnable = Runnable {
        scrollIfEnabled(this)
    }

    init {
        list.disableChangeAnimations()
        list.isNestedScrollingEnabled = false
        list.setHasFixedSize(true)
        list.adapter = wrapperAdapter
        list.setOffscreenItems(2)

        // Once an item settles, its overlay is reset to transparent, clearing any tint left over
        // from the scroll animation.
        list.addOnItemChangedListener { viewHolder, _ ->
            (viewHolder?.itemView as? FrameLayout)?.foreground = ColorDrawable(Color.TRANSPARENT)
        }

        list.addScrollListener { offset, _, _, currentHolder, newHolder ->
            updateForegrounds(this, offset, currentHolder, newHolder)
        }
        list.setItemTransitionTimeMillis(200)

        list.setOnTouchListener { _, event ->
            onTouch(this, event)
        }
    }

    private fun blendColor(fraction: Float, @ColorInt startValue: Int, @ColorInt endValue: Int) =
        colorEvaluator.evaluate(fraction, startValue, endValue) as Int

    /**
     * Each call queues one more copy of the shared runnable, so every caller cancels first to keep
     * at most one scroll pending.
     */
    private fun scheduleAutoScroll() = list.postDelayed(autoScrollRunnable, DELAY_SCROLL)

    private fun cancelAutoScroll() = list.removeCallbacks(autoScrollRunnable)

    private fun scrollToNext() {
        cancelAutoScroll()
        // With no banners, nothing scrolls and nothing is rescheduled, so the auto-scroll loop
        // stops by itself.
        if (adapter.itemCount > 0) {
            list.smoothScrollToPosition(list.currentItem + 1)
            scheduleAutoScroll()
        }
    }

    /**
     * Clears both the flag and the pending runnable, so a recycled holder never scrolls a carousel
     * that now shows other data.
     */
    override fun onRecycled() {
        autoScroll = false
        cancelAutoScroll()
        super.onRecycled()
    }

    override fun bindItem(item: BannersList) {
        cancelAutoScroll()
        // A single banner is doubled so the carousel still has something to scroll to
        adapter.setItems(if (item.items.size > 1) item.items else item.items + item.items)
        scheduleAutoScroll()
        autoScroll = true
    }

    companion object {
        /**
         * The absolute offset is the blend fraction. At 0.25 the current banner is a quarter of
         * the way from transparent to the accent, and the incoming one is a quarter of the way
         * from the accent back to transparent.
         */
        private fun updateForegrounds(carouselViewHolder: CarouselViewHolder, offset: Float, currentHolder: RecyclerView.ViewHolder?, newHolder: RecyclerView.ViewHolder?) {
            val normalizedOffset = abs(offset)
            (currentHolder?.itemView as? FrameLayout)?.foreground = ColorDrawable(carouselViewHolder.blendColor(normalizedOffset, Color.TRANSPARENT, carouselViewHolder.accentColor))
            (newHolder?.itemView as? FrameLayout)?.foreground = ColorDrawable(carouselViewHolder.blendColor(normalizedOffset, carouselViewHolder.accentColor, Color.TRANSPARENT))
        }

        private const val DELAY_SCROLL = 5000L

        // Auto-scroll pauses while the list is touched and resumes once the touch ends
        @SuppressLint("ClickableViewAccessibility")
        private fun onTouch(carouselViewHolder: CarouselViewHolder, event: MotionEvent): Boolean {
            // Any touch event stops the countdown; only lifting or cancelling the gesture starts a
            // fresh 5-second wait.
            carouselViewHolder.cancelAutoScroll()

            if (event.action == MotionEvent.ACTION_CANCEL || event.action == MotionEvent.ACTION_UP) {
                carouselViewHolder.scheduleAutoScroll()
            }

            // Returning false leaves the event to the list, so swiping still works.
            return false
        }

        private fun scrollIfEnabled(carouselViewHolder: CarouselViewHolder) {
            if (carouselViewHolder.autoScroll) {
                carouselViewHolder.scrollToNext()
            }
        }
    }
}
