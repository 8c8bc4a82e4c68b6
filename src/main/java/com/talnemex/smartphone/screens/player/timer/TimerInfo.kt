/*
 * Names one sleep timer choice; a zero duration marks the disable option.
 */
package com.talnemex.smartphone.screens.player.timer

data class TimerInfo(val name: String, val durationSec: Int) {
    fun isDisabled() = durationSec == 0
}
