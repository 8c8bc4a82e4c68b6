package app.android.countdown

import android.os.Handler
import android.os.Looper
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableInt

/**
 * A countdown a layout can show: [start] counts [secondsLeft] down once a second from
 * [durationSeconds] on the main thread, [onFinish] runs when it reaches zero, [stop] cancels it.
 */
abstract class CountdownCommand(private val durationSeconds: Int = DEFAULT_DURATION_SECONDS) {
    val secondsLeft = ObservableInt(0)
    val isRunning = ObservableBoolean(false)

    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            val left = secondsLeft.get() - 1
            secondsLeft.set(left)
            if (left > 0) {
                handler.postDelayed(this, TICK_MILLIS)
            } else {
                isRunning.set(false)
                onFinish()
            }
        }
    }

    /** Starts over from the full duration, also while already running. */
    fun start() {
        handler.removeCallbacks(tick)
        secondsLeft.set(durationSeconds)
        isRunning.set(true)
        handler.postDelayed(tick, TICK_MILLIS)
    }

    /** Cancels the countdown without calling [onFinish]. */
    fun stop() {
        handler.removeCallbacks(tick)
        secondsLeft.set(0)
        isRunning.set(false)
    }

    abstract fun onFinish()

    private companion object {
        const val DEFAULT_DURATION_SECONDS = 60
        const val TICK_MILLIS = 1000L
    }
}
