package com.talnemex.libmediaplayercommon.base.player

import android.os.Handler
import android.os.Looper
import java.util.concurrent.TimeUnit

/**
 * Runs a scheduled action once after the delay on the main thread; scheduling again or cancel
 * drops the action still waiting.
 */
class TimeoutTimer(private val initialDelay: Long, private val delay: Long, private val unit: TimeUnit) {
    private val handler = Handler(Looper.getMainLooper())
    private var pending: Runnable? = null
    private var scheduledOnce = false

    @Synchronized
    fun schedule(action: Runnable) {
        cancel()
        // The first action waits initialDelay, later ones the regular delay.
        val wait = if (scheduledOnce) delay else initialDelay
        scheduledOnce = true
        val runnable = object : Runnable {
            override fun run() {
                synchronized(this@TimeoutTimer) { if (pending === this) pending = null }
                action.run()
            }
        }
        pending = runnable
        handler.postDelayed(runnable, unit.toMillis(wait))
    }

    @Synchronized
    fun cancel() {
        pending?.let { handler.removeCallbacks(it) }
        pending = null
    }
}
