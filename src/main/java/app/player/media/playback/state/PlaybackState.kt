/*
 * Keeps a life-cycle state updated from the playback callbacks and answers the proxy's queries
 * from that state alone. Both fields are volatile, so a query on another thread sees the latest
 * event.
 */
package app.player.media.playback.state

import app.player.core.events.listener.PlaybackListener

/**
 * Tracks the player's life cycle from the dispatched events, for MediaPlayerProxy's checks.
 */
class PlaybackState : PlaybackListener {
    /**
     * COMPLETED counts as prepared in isPrepared, so a finished stream still reports prepared.
     */
    private enum class State { IDLE, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, COMPLETED, ERROR }

    @Volatile
    private var state = State.IDLE

    /**
     * Kept apart from state so that a started stream stays started after a pause or completion:
     * after start then pause, state is PAUSED but isStarted is still true.
     */
    @Volatile
    private var started = false

    fun isPrepared(): Boolean =
        state == State.PREPARED || state == State.STARTED || state == State.PAUSED || state == State.COMPLETED

    fun isStarted(): Boolean = started && isPrepared()

    fun isCompleted(): Boolean = state == State.COMPLETED

    fun isStreamNotStarted(): Boolean = state == State.PREPARED

    fun isStreamPaused(): Boolean = state == State.PAUSED

    /** A pause still applies while the stream plays. */
    fun shouldPause(): Boolean = state == State.STARTED

    override fun onDataSourceSet(uri: String?, index: Int) {
        state = State.IDLE
        started = false
    }

    override fun onPrepare() {
        state = State.PREPARING
        started = false
    }

    override fun onPrepared() {
        state = State.PREPARED
    }

    override fun onStart() {
        state = State.STARTED
        started = true
    }

    /**
     * A pause before start, or after completion, leaves the state unchanged.
     */
    override fun onPause() {
        if (state == State.STARTED) {
            state = State.PAUSED
        }
    }

    override fun onStop() {
        state = State.STOPPED
        started = false
    }

    /**
     * started is left as it was, so a stream that played stays started after completion.
     */
    override fun onCompletion() {
        state = State.COMPLETED
    }

    override fun onError(what: Int, extra: Int) {
        state = State.ERROR
        started = false
    }

    override fun onReset() {
        state = State.IDLE
        started = false
    }

    override fun onRelease() {
        state = State.IDLE
        started = false
    }
}
