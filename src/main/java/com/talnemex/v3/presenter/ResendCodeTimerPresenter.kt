package com.talnemex.v3.presenter

/**
 * Child presenter of the "resend code" countdown: while it runs, resending is blocked; [listener]
 * hears when it starts and when it finishes. The counting is [CountdownTimer]'s.
 */
class ResendCodeTimerPresenter(listener: Listener) : CountdownTimer(object : CountdownTimer.Listener {
    override fun onTimerStarted() = listener.onTimerStarted()
    override fun onTimerStopped() = listener.onTimerFinished()
}) {

    interface Listener {
        fun onTimerFinished()
        fun onTimerStarted()
    }

    val isRunning: Boolean get() = !isStopped

    /** Sets the duration and starts counting it down. */
    fun startTimer(millis: Int) {
        setDuration(millis)
        start()
    }

    /** Counts the last duration down again from the start. */
    fun restart() = start()
}
