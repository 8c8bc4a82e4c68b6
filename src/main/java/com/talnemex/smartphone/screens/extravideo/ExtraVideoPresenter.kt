/*
 * Drives playback of one PlayableContent through a PlayerController and mirrors its state onto the
 * view. On attach, the controller is attached and a coroutine forwards each controller state to
 * the view as a ContentPlayerState. The content is then set and loaded. On detach, the controller
 * is detached before the base presenter, and playback completion closes the view.
 */
package com.talnemex.smartphone.screens.extravideo

import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.mvp.MvpPresenter
import com.talnemex.smartphone.features.player.PlayerController
import com.talnemex.smartphone.screens.player.state.ContentPlayerState
import com.talnemex.utils.ContentListBuilder
import com.talnemex.v3.entities.stream.StreamLoader
import com.talnemex.v3.items.PlayableContent
import kotlinx.coroutines.channels.consumeEach

class ExtraVideoPresenter(
        private val content: PlayableContent
) : MvpPresenter<ExtraVideoView>()  {
    /**
     * Extra videos play standalone: no next item, no hud (picture-in-picture) and no casting.
     * loadStream reads streamLoader only when called, after construction.
     */
    val playerController = PlayerController(
            taskExecutor = taskExecutor,
            loadStream = { content, reload -> streamLoader.loadByContentNoCache(content, reload).await() },
            createEventListeners = ContentListBuilder::buildStreamList,
            onPlaybackComplete = { withView { this.close() } },
            hudAllowed = false,
            chromecastEnabled = false,
            adsDisabled = false,
            showToast = ::showToast,
            isCompleted = { false }
    )
    private val streamLoader = StreamLoader()

    private fun showToast(text: String, duration: Int) {
        withView { showMessage(text, duration) }
    }

    fun setPlaying(isplaying: Boolean) {
        // Toggles only when canPlay or canPause, whichever matches the wanted state, returns true;
        // otherwise the call does nothing.
        if (if (isplaying) playerController.canPlay() else playerController.canPause()) playerController.togglePlayPause()
    }

    override fun onViewAttached() {
        super.onViewAttached()
        playerController.onViewAttached()

        launchWhenViewAttached {
            playerController.observeState().consumeEach { state ->
                withView { updateState(ContentPlayerState(content, state)) }
            }
        }

        // Content is set before loadStreamAndPlay so the load works on this presenter's item.
        playerController.setContent(content)
        playerController.loadStreamAndPlay()
    }

    override fun onViewDetached() {
        playerController.onViewDetached()
        super.onViewDetached()
    }
}
