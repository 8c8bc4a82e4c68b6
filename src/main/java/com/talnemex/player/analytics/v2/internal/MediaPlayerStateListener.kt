/*
 * Turns media player lifecycle callbacks into one stream of coarse playback states. Each
 * overridden callback pushes a PlayerState into stateSubject. Stop, completion, reset, close,
 * release and error all collapse to IDLE. Preparing, start and pause map to INITIALIZATION,
 * PLAYING and PAUSED, and two info codes toggle buffering.
 */
package com.talnemex.player.analytics.v2.internal

import app.core.player.events.listener.PlayerEventsAdapter
import com.talnemex.libmediaplayercommon.base.player.IMediaPlayer
import rx.subjects.BehaviorSubject

open class MediaPlayerStateListener : PlayerEventsAdapter() {

    /**
     * BehaviorSubject seeded with IDLE, so any subscriber first receives the latest state, or IDLE
     * if no callback has fired yet.
     */
    val stateSubject = BehaviorSubject.create<PlayerState>(PlayerState.IDLE)

    override fun onStopped() {
        stateSubject.onNext(PlayerState.IDLE)
    }

    override fun onCompletion(player: IMediaPlayer?) {
        stateSubject.onNext(PlayerState.IDLE)
    }

    override fun onReset() {
        stateSubject.onNext(PlayerState.IDLE)
    }

    override fun onClosed() {
        stateSubject.onNext(PlayerState.IDLE)
    }

    override fun onReleased() {
        stateSubject.onNext(PlayerState.IDLE)
    }

    override fun onError(what: Int, extra: Int) {
        stateSubject.onNext(PlayerState.IDLE)
    }

    override fun onPreparing() {
        stateSubject.onNext(PlayerState.INITIALIZATION)
    }

    override fun onPaused() {
        stateSubject.onNext(PlayerState.PAUSED)
    }

    override fun onStarted() {
        stateSubject.onNext(PlayerState.PLAYING)
    }

    override fun onInfo(what: Int, extra: Int) {
        // Other info codes leave the state unchanged; the end of buffering always reports PLAYING,
        // even if the player was paused before it.
        when (what) {
            // buffering started
            701 -> stateSubject.onNext(PlayerState.BUFFERING)
            // buffering finished
            702 -> stateSubject.onNext(PlayerState.PLAYING)
        }
    }

    enum class PlayerState {
        IDLE,
        INITIALIZATION,
        PLAYING,
        PAUSED,
        BUFFERING
    }
}
