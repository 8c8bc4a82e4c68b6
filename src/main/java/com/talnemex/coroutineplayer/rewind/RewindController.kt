package com.talnemex.coroutineplayer.rewind

import android.os.Handler
import android.os.Looper
import com.talnemex.coroutineplayer.rewind.strategy.RewindStrategy
import com.talnemex.eventbasedplayer.state.PlaybackState
import com.talnemex.eventbasedplayer.state.PlaybackStatus
import com.talnemex.eventbasedplayer.state.RewindDirection
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * Rewinds the tracked player in steps: while a rewind is held the target moves one step at once
 * and then one step every [REPEAT_MS]; releasing it seeks to the target and resumes playback if it
 * was playing.
 */
class RewindController(private var strategy: RewindStrategy) {
    private val handler = Handler(Looper.getMainLooper())

    private var pause: (() -> Unit)? = null
    private var play: (() -> Unit)? = null
    private var seekTo: ((Int) -> Unit)? = null
    @Volatile
    private var status: PlaybackStatus = PlaybackStatus.IDLE
    @Volatile
    private var progress: PlaybackState? = null

    private var direction: RewindDirection? = null
    private var target: Int? = null
    private var stepNumber = 0
    private var resumeAfterRewind = false

    private val repeatTask = object : Runnable {
        override fun run() {
            direction?.let {
                step(it)
                handler.postDelayed(this, REPEAT_MS)
            }
        }
    }

    /** Follows the player given by the callbacks and flows until the calling coroutine ends. */
    suspend fun track(
        pause: () -> Unit,
        play: () -> Unit,
        seekTo: (Int) -> Unit,
        statusFlow: Flow<PlaybackStatus>,
        progressFlow: Flow<PlaybackState?>
    ) {
        this.pause = pause
        this.play = play
        this.seekTo = seekTo
        coroutineScope {
            launch { statusFlow.collect { status = it } }
            launch { progressFlow.collect { progress = it } }
        }
    }

    fun startRewind(direction: RewindDirection) {
        val position = currentPosition() ?: return
        if (target == null) {
            target = position
            resumeAfterRewind = status == PlaybackStatus.PLAYING
            if (resumeAfterRewind) pause?.invoke()
        }
        handler.removeCallbacks(repeatTask)
        this.direction = direction
        stepNumber = 0
        step(direction)
        handler.postDelayed(repeatTask, REPEAT_MS)
    }

    fun stopRewind() {
        handler.removeCallbacks(repeatTask)
        direction = null
        val position = target ?: return
        target = null
        seekTo?.invoke(position)
        if (resumeAfterRewind) play?.invoke()
        resumeAfterRewind = false
    }

    fun setStep(step: Int) {
        strategy = RewindStrategy.FixedStep(step)
    }

    /** Drops a rewind in progress without seeking. */
    fun reset() {
        handler.removeCallbacks(repeatTask)
        direction = null
        target = null
        resumeAfterRewind = false
    }

    /** Seeks by secs seconds from the current position at once; 0 only drops a pending rewind. */
    fun seekBy(secs: Int) {
        if (secs == 0) {
            reset()
            return
        }
        val position = currentPosition() ?: return
        seekTo?.invoke(clamp(position + secs * 1000))
    }

    private fun step(direction: RewindDirection) {
        val current = target ?: return
        val size = strategy.stepSize(stepNumber++)
        target = clamp(if (direction == RewindDirection.FORWARD) current + size else current - size)
    }

    /** The seekable position: timeshift positions count back from live, so they are negative. */
    private fun currentPosition(): Int? = when (val state = progress) {
        is PlaybackState.Vod -> state.position
        is PlaybackState.Progress -> state.position
        is PlaybackState.Playing -> state.progress
        is PlaybackState.Paused -> state.progress
        is PlaybackState.Timeshift -> -state.offset
        else -> null
    }

    private fun clamp(position: Int): Int = when (val state = progress) {
        is PlaybackState.Vod -> position.coerceIn(0, state.duration)
        is PlaybackState.Progress -> position.coerceIn(0, state.duration)
        is PlaybackState.Playing -> position.coerceIn(0, state.duration)
        is PlaybackState.Paused -> position.coerceIn(0, state.duration)
        is PlaybackState.Timeshift -> position.coerceIn(-state.length, 0)
        else -> position
    }

    companion object {
        private const val REPEAT_MS = 300L
    }
}
