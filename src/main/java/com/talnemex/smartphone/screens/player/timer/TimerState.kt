/*
 * Timer states posted by the sleep timer helper; Running counts its remaining time from an NTP
 * start and goes below zero once the duration has passed.
 */
package com.talnemex.smartphone.screens.player.timer

import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication

sealed class TimerState {
    object Idle: TimerState()
    data class Running(private val start: Long, val activeTimer: TimerInfo): TimerState() {
        private val ntp = Ntp.getInstance(TvApplication.instance)
        fun getRemainingMillis(): Long = start + activeTimer.durationSec * 1000L - ntp.currentTime
    }
}
