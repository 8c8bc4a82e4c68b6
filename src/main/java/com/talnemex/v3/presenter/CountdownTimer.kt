package com.talnemex.v3.presenter

import android.os.Handler
import android.os.Looper
import com.talnemex.mvp.MvpPresenter
import com.talnemex.v3.contract.CountdownView

/**
 * Child presenter of a countdown: [start] counts the duration down once a second on the main
 * thread, shows the seconds left and tells [listener] when it starts and stops.
 */
open class CountdownTimer(private val listener: Listener) : MvpPresenter<CountdownView>() {

    interface Listener {
        fun onTimerStarted()
        fun onTimerStopped()
    }

    private val handler = Handler(Looper.getMainLooper())
    private var durationMillis = 0L
    private var secondsLeft = 0

    val isStopped: Boolean get() = secondsLeft <= 0

    private val tick = object : Runnable {
        override fun run() {
            secondsLeft--
            view?.showSecondsLeft(secondsLeft)
            if (secondsLeft > 0) {
                handler.postDelayed(this, TICK_MILLIS)
            } else {
                listener.onTimerStopped()
            }
        }
    }

    fun setDuration(millis: Int) {
        durationMillis = millis.toLong()
    }

    /** Starts over from the full duration, also while already running. */
    fun start() {
        handler.removeCallbacks(tick)
        secondsLeft = (durationMillis / TICK_MILLIS).toInt()
        view?.showSecondsLeft(secondsLeft)
        if (secondsLeft > 0) {
            listener.onTimerStarted()
            handler.postDelayed(tick, TICK_MILLIS)
        } else {
            listener.onTimerStopped()
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()
        view?.showSecondsLeft(secondsLeft.coerceAtLeast(0))
    }

    private companion object {
        const val TICK_MILLIS = 1000L
    }
}
