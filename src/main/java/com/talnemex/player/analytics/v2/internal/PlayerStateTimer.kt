/*
 * Accumulates wall-clock milliseconds spent in each player state and reports them as PlayerStats.
 * setState closes the running interval into the previous state's total before switching.
 * buildStats closes it up to now without switching. reset zeroes every total and restarts the
 * clock but keeps the current state.
 */
package com.talnemex.player.analytics.v2.internal

import com.talnemex.player.analytics.v2.data.PlayerStats
import com.talnemex.player.analytics.v2.internal.MediaPlayerStateListener.PlayerState
import java.util.EnumMap

class PlayerStateTimer {

    private val stateDurations = EnumMap<PlayerState, Long>(PlayerState::class.java)
    private var currentState = PlayerState.IDLE
    private var stateStartTime = 0L

    private fun accumulateElapsed() {
        // A zero start time means timing has not begun, so time before the first setState or reset
        // is not counted.
        if (stateStartTime == 0L) return
        val now = System.currentTimeMillis()
        stateDurations[currentState] =
            (stateDurations[currentState] ?: 0L) + now - stateStartTime
        stateStartTime = now
    }

    fun buildStats(): PlayerStats {
        accumulateElapsed()
        // Example: setState(PLAYING) at 1000 ms and buildStats at 4000 ms gives playingMs 3000;
        // the start moves to 4000, so a second call adds only newer time. IDLE totals are kept but
        // never reported.
        val init = stateDurations[PlayerState.INITIALIZATION] ?: 0L
        val playing = stateDurations[PlayerState.PLAYING] ?: 0L
        val paused = stateDurations[PlayerState.PAUSED] ?: 0L
        val waiting = stateDurations[PlayerState.BUFFERING] ?: 0L

        return PlayerStats(
            initMs = init,
            playingMs = playing,
            waitingMs = waiting,
            pausedMs = paused
        )
    }

    fun setState(playerState: PlayerState) {
        if (currentState != playerState) {
            accumulateElapsed()
            stateStartTime = System.currentTimeMillis()
            currentState = playerState
        }
    }

    fun reset() {
        stateStartTime = System.currentTimeMillis()
        PlayerState.values().forEach { state ->
            stateDurations[state] = 0
        }
    }
}
