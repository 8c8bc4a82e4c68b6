/*
 * A progress bar showing how far the current time, taken from Ntp, lies between a start and an end
 * time. While attached and within the range, it refreshes every 5 seconds; otherwise it is hidden
 * with no refresh scheduled. setRange, reset and attaching all go through updateProgress(), and
 * showProgress() switches to manual values.
 */
package com.talnemex.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import androidx.core.view.ViewCompat
import com.talnemex.api.Ntp
import com.talnemex.kotlin.extensions.view.setInvisible
import com.talnemex.kotlin.extensions.view.setVisible

class TimelineProgressBar(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : ProgressBar(context, attrs, defStyleAttr) {

    private var startTime: Long? = null
    private var endTime: Long? = null
    private val intervalMillis = 5_000L
    private val ntp = Ntp.getInstance(context)
    private val updateTask = Runnable {
        updateProgress()
    }

    private fun updateProgress() {
        // Cancelling before any repost keeps at most one refresh pending.
        removeCallbacks(updateTask)
        // While detached nothing is scheduled; onAttachedToWindow() starts it again.
        if (!ViewCompat.isAttachedToWindow(this)) return

        val start = startTime
        val end = endTime
        val now = ntp.currentTime
        if (start != null && end != null && start <= now && end >= now) {
            max = 100
            // Example: start 0, end 10000, now 2500 gives 0.25 × 100 = 25. If start, end and now
            // are equal, 0/0 is NaN, which toInt() turns into 0.
            val progress = ((now - start).toFloat() / (end - start) * max).toInt().coerceAtLeast(0).coerceAtMost(max)
            this.progress = progress
            setInvisible(false)
            postDelayed(updateTask, intervalMillis)
        } else {
            // No refresh is scheduled here, so only setRange, reset or reattaching brings the bar
            // back.
            setInvisible(true)
        }
    }

    fun reset() {
        startTime = null
        endTime = null
        updateProgress()
    }

    fun showProgress(progress: Int, max: Int) {
        // Cancels the timed refresh so it cannot overwrite these values; a later setRange or
        // reattach resumes it.
        removeCallbacks(updateTask)
        // The max goes first: progress above the old max would be cut down to it.
        this.max = max
        this.progress = progress
        setVisible(true)
    }

    fun setRange(startTime: Long?, endTime: Long?) {
        this.startTime = startTime
        this.endTime = endTime
        updateProgress()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateProgress()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(updateTask)
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
}
