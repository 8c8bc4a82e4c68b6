/*
 * Runs one sleep timer for the player. updateTimer either cancels, for a zero-length option, or
 * stores the timer, launches a delayed task through the task executor, posts a Running state and
 * shows a confirmation toast. The delayed task shows a one-minute warning for timers of a minute
 * or more, then a finish toast, then sends the user to the home screen. cancelTimer clears the
 * stored timer, posts Idle and calls cancelTask with this helper. getTimerOptions builds the fixed
 * list of choices that feed updateTimer.
 */
package com.talnemex.smartphone.screens.player.timer

import android.content.Intent
import android.content.res.Resources
import android.widget.Toast
import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.mvp.tasks.TaskExecutor
import com.talnemex.smartphone.R
import com.talnemex.utils.lifecycle.ActivityHolder
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.delay

class SleepTimerHelper(
    private val taskExecutor: TaskExecutor,
    private val showToast: (String, duration: Int) -> Unit
) {
    private val ntp = Ntp.getInstance(TvApplication.instance)
    /**
     * Holds the last timer that was set and not cancelled; only cancelTimer reads it, to decide
     * whether a cancel toast is due.
     */
    private var currentTimer: TimerInfo? = null

    private val _events = BroadcastChannel<TimerState>(1)
    val events: BroadcastChannel<TimerState> get() = _events

    fun cancelTimer(): Boolean {
        // The toast appears only when a non-disabled timer is stored; with none stored, the Idle
        // event and the task cancel still run.
        if (currentTimer?.isDisabled() == false) {
            showToast(
                TvApplication.instance.getString(R.string.sleep_timer_canceled),
                Toast.LENGTH_LONG
            )
            currentTimer = null
        }
        _events.offer(TimerState.Idle)
        taskExecutor.cancelTask(this)
        return true
    }

    private fun goToHomeScreen() {
        ActivityHolder.getActivity()?.startActivity(
            Intent(Intent.ACTION_MAIN).addCategory(
                Intent.CATEGORY_HOME
            )
        )
    }

    fun updateTimer(timer: TimerInfo) {
        if (timer.isDisabled()) {
            cancelTimer()
        } else {
            currentTimer = timer
            taskExecutor.launchWhenAlive(this) {
                // Example: 1800 s waits 1740 s, warns, then waits 60 s; 30 s just waits 30 s
                // before finishing.
                if (timer.durationSec < 60) {
                    delay(timer.durationSec * 1000L)
                } else {
                    // Warn the user one minute before the timer fires
                    delay((timer.durationSec - 60) * 1000L)
                    showToast(
                        TvApplication.instance.getString(R.string.tv_will_turn_off),
                        Toast.LENGTH_LONG
                    )
                    delay(60 * 1000L)
                }
                showToast(
                    TvApplication.instance
                        .getString(R.string.sleep_timer_finished) + " " + timer.name,
                    Toast.LENGTH_LONG
                )
                goToHomeScreen()
            }
            // The Running state takes the NTP time read here as its start, and getRemainingMillis
            // counts from it.
            _events.offer(TimerState.Running(ntp.currentTime, timer))
            showToast(
                TvApplication.instance
                    .getString(R.string.sleep_timer_set) + " " + timer.name,
                Toast.LENGTH_LONG
            )
        }
    }

    companion object {
        fun getTimerOptions(): List<TimerInfo> {
            val resources = TvApplication.instance.resources
            // Minutes become seconds, so 120 yields a TimerInfo of 7200 s. The 0 entry gets the
            // disable label and a zero duration, which updateTimer treats as a cancel.
            return listOf(0, 10, 20, 30, 60, 120).map { (if (it == 0) resources.getString(R.string.disable) else formatDuration2(it, resources)) to it * 60 }
                .map { TimerInfo(it.first, it.second) }
        }


        private fun formatDuration2(minutes: Int, resources: Resources): String {
            val hours = minutes / 60
            val minutesLeft = minutes % 60
            val moreOneMinute = minutesLeft != 0
            val minutesLocalizedString = resources
                .getQuantityString(R.plurals.minute, minutesLeft)

            // Splits whole hours from leftover minutes: 90 gives one hour and 30 minutes, 120
            // gives the hours-only format, and 10 gives the minutes-only format.
            return when {
                hours > 0 -> {
                    val hoursLocalizedString = resources
                        .getQuantityString(R.plurals.hour, hours)

                    if (moreOneMinute) {
                        resources.getString(
                            R.string.hours_and_minutes_duration_format,
                            hours,
                            hoursLocalizedString,
                            minutesLeft,
                            minutesLocalizedString
                        )
                    } else {
                        resources.getString(
                            R.string.hours_duration_format,
                            hours,
                            hoursLocalizedString
                        )
                    }
                }
                else -> resources.getString(
                    R.string.minutes_duration_format,
                    minutesLeft,
                    minutesLocalizedString
                )
            }
        }
    }

}
