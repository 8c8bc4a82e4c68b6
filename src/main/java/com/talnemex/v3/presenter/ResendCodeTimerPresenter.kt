package com.talnemex.v3.presenter

import android.os.Handler
import android.os.Looper
import com.talnemex.mvp.MvpPresenter
import com.talnemex.v3.contract.CountdownView

/**
 * Child presenter of the "resend code" countdown: while it runs, resending is blocked; [listener]
 * hears when it starts and when it finishes.
 */
class ResendCodeTimerPresenter(private val listener: Listener) : MvpPresenter<CountdownView>() {

    interface Listener {
        fun onTimerFinished()
        fun onTimerStarted()
    }

    private val handler = Handler(Looper.getMainLooper())
    private var durationMillis = 0L
    private var secondsLeft = 0

    val isRunning: Boolean get() = secondsLeft > 0

    private val tick = object : Runnable {
        override fun run() {
            secondsLeft--
            view?.showSecondsLeft(secondsLeft)
            if (secondsLeft > 0) {
                handler.postDelayed(this, TICK_MILLIS)
            } else {
                listener.onTimerFinished()
            }
        }
    }

    /** Sets the duration and starts counting it down. */
    fun startTimer(millis: Int) {
        durationMillis = millis.toLong()
        restart()
    }

    /** Counts the last duration down again from the start. */
    fun restart() {
        handler.removeCallbacks(tick)
        secondsLeft = (durationMillis / TICK_MILLIS).toInt()
        view?.showSecondsLeft(secondsLeft)
        if (secondsLeft > 0) {
            listener.onTimerStarted()
            handler.postDelayed(tick, TICK_MILLIS)
        } else {
            listener.onTimerFinished()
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
