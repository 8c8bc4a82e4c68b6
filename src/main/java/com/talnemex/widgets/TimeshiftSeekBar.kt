/*
 * Draws white vertical ticks over a seek bar at the start times of program events inside a time
 * window that ends at the current playback time, which is the wall clock minus a shift offset.
 * setTimeline stores the window, the offset and the events, then calls refreshState. refreshState
 * either computes marks once or starts a loop that recomputes them every 5000 ms, and it runs that
 * loop only while the bar is on screen, visible and attached. Each computation fills markFractions
 * on a computation thread, then invalidates on the main thread, so onDraw draws one tick per
 * fraction.
 */
package com.talnemex.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import com.talnemex.v3.items.ProgramEventItem

class TimeshiftSeekBar(context: Context, attrs: AttributeSet) : AppCompatSeekBar(context, attrs) {
    /**
     * Window length in milliseconds, and the denominator of every tick fraction.
     */
    private var windowLength: Long = 0
    /**
     * Subtracted from the wall clock to get the current playback time.
     */
    private var timeOffset: Long = 0
    private var lastLoadTime: Long = 0
    private var events: List<ProgramEventItem> = emptyList()
    /**
     * Tick positions in 0..1 across the track, written by updateVisibleMarks and read by onDraw.
     */
    private var markFractions: List<Float> = emptyList()

    /**
     * Keeps a second refresh loop from being started while one is already queued.
     */
    private var refreshScheduled = false
    private var onScreen = true
    private val handler = Handler(Looper.getMainLooper())
    private val refreshRunnable = Runnable { periodicRefresh() }

    private fun drawTick(canvas: Canvas, fract: Float) {
        val paint = Paint().apply {
            color = ContextCompat.getColor(context, android.R.color.white)
            strokeWidth = 2 * resources.displayMetrics.density
        }
        val paddingLeft = paddingStart
        val paddingRight = paddingEnd
        // The track excludes padding: with width 500, padding 20 on each side and fract 0.75, the
        // tick sits at x = 20 + 460 * 0.75 = 365.
        val totalWidth = width - paddingRight - paddingLeft
        val shiftX = totalWidth * fract
        val hBar = progressDrawable.intrinsicHeight.toFloat()
        // The line is centred vertically and is as tall as the progress drawable.
        canvas.drawLine(paddingLeft + shiftX, (height - hBar) / 2, paddingLeft + shiftX, (height + hBar) / 2, paint)
    }

    // Relative position (0..1) of the event start inside the timeshift window ending at the given position.
    private fun ProgramEventItem.fractionOf(position: Long): Float? {
        val start = startAt.time
        // Example: with a 3600000 ms window and an event that started 900000 ms before position,
        // the result is 2700000 / 3600000 = 0.75.
        return if (isInWindow(start)) {
            (((start - (position - windowLength)).toFloat()) / windowLength)
        } else null
    }

    /**
     * Half-open range: a start equal to now is outside, and a start exactly windowLength ago is
     * inside.
     */
    private fun isInWindow(time: Long) = time < getCurrentTimestamp() && time >= getCurrentTimestamp() - windowLength

    private fun getCurrentTimestamp() = System.currentTimeMillis() - timeOffset

    private fun postRefresh() {
        refreshState()
    }

    private fun scheduleRefresh(time: Long) {
        // Removing first leaves at most one pending run, so repeated scheduling never doubles the
        // loop.
        handler.removeCallbacks(refreshRunnable)
        handler.postDelayed(refreshRunnable, time)
    }

    private fun startPeriodicRefresh() {
        if (!refreshScheduled) {
            refreshScheduled = true
            scheduleRefresh(0)
        }
    }

    private fun stopPeriodicRefresh() {
        refreshScheduled = false
        handler.removeCallbacks(refreshRunnable)
    }

    private fun updateVisibleMarks() {
        val before = ArrayList<ProgramEventItem>()
        for (i in events) {
            // Events that have not started get no tick, and fractionOf then drops those that have
            // left the window since setTimeline.
            if (i.startAt.time <= getCurrentTimestamp()) {
                before.add(i)
            }
        }
        markFractions = before.mapNotNull { it.fractionOf(getCurrentTimestamp()) }
    }

    private fun periodicRefresh() {
        loadMarks()
        // Reschedules itself, so the loop continues until stopPeriodicRefresh removes the pending
        // run.
        scheduleRefresh(5000)
    }

    private fun refreshState() {
        if (onScreen && visibility == VISIBLE && isAttachedToWindow) {
            // With no events, a single computation empties markFractions, and no loop is started.
            if (events.isEmpty()) {
                loadMarks()
            } else {
                startPeriodicRefresh()
            }
        } else {
            stopPeriodicRefresh()
        }
    }

    // Marks are computed off the main thread and drawn after the result arrives.
    private fun loadMarks() {
        rx.Observable.fromCallable { loadMarksInBackground() }
                .subscribeOn(rx.schedulers.Schedulers.computation())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe { onMarksLoaded() }
    }

    private fun loadMarksInBackground() {
        updateVisibleMarks()
        lastLoadTime = System.currentTimeMillis()
    }

    private fun onMarksLoaded() {
        invalidate()
    }

    fun setTimeline(timeshiftLength: Long, currentOffset: Long, events: List<ProgramEventItem>) {
        // The list comparison uses equals, so an equal list with the same window and offset starts
        // no new work.
        if (events != this.events || timeshiftLength != windowLength || currentOffset != timeOffset) {
            windowLength = timeshiftLength
            timeOffset = currentOffset
            // Only events that have already started and lie inside the window at this moment are
            // kept. An event that starts later gets no tick until setTimeline is called again.
            this.events = events.filter { isInWindow(it.startAt.time) }
            refreshState()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        refreshState()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Posted rather than called directly, so the check in refreshState runs after detachment
        // has finished.
        handler.post { postRefresh() }
    }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (i in markFractions) {
            drawTick(canvas, i)
        }
    }

    fun setOnScreen(onScreen: Boolean) {
        if (this.onScreen != onScreen) {
            this.onScreen = onScreen
            refreshState()
        }
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Hiding the bar stops the loop, and showing it again goes back through refreshState.
        refreshState()
    }
}
