/*
 * Connects the audio player view to MediaControllerManager. Button callbacks are forwarded as
 * transport commands. Once a view attaches, the presenter subscribes to playback info and HUD
 * state. Playback states are converted by MediaSessionMapper and pushed to the view through
 * withView.
 */
package com.talnemex.smartphone.screens.audioshowPlayer

import com.talnemex.eventbasedplayer.state.RewindDirection
import com.talnemex.libhud.HudManager
import com.talnemex.libhud.HudState
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.smartphone.screens.audioshowPlayer.state.mediasession.MediaSessionMapper
import com.talnemex.utils.MediaControllerManager

class AudioPlayerPresenter : MvpPresenter<AudioStateListener>(), AudioPlayerControls {

    override fun onPlayPause() {
        MediaControllerManager.stop()
    }

    // The view calls onNext for its play/pause buttons, onClose for next and onStop for previous.
    override fun onStop() {
        MediaControllerManager.skipToPrevious()
    }

    override fun onClose() {
        MediaControllerManager.skipToNext()
    }

    override fun onNext() {
        MediaControllerManager.togglePlayPause()
    }

    override fun onPrevious() {
    }

    override fun onViewAttached() {
        super.onViewAttached()

        // Both subscriptions are registered on each attach, after super.onViewAttached has run.
        runWhenViewAttached(
            MediaControllerManager
                .observePlaybackInfo()
                .toTask(
                    onNext = { state ->
                        withView { onStateChanged(MediaSessionMapper.mapPlayerState(state)) }
                    }
                )
        )

        runWhenViewAttached(
            HudManager.stateObservable()
                .toTask(
                    onNext = {
                        if (it == HudState.OPENED) MediaControllerManager.refreshController()
                    }
                )
        )
    }

    override fun rewind(direction: RewindDirection) {
        // Rewinding does not seek by time. The direction is mapped to a queue position, and
        // playback jumps to that queue item.
        MediaSessionMapper.rewindToValue(direction).let {
            MediaControllerManager.skipToQueueItem(it)
        }
    }

    override fun seekTo(millis: Int) {
        // The view supplies an Int, which is widened to the Long the controller takes.
        MediaControllerManager.seekTo(millis.toLong())
    }
}
