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
     * Extra videos play standalone: no next item, no related, no saved progress, never
     * picture-in-picture. loadStreams reads streamLoader only when called, after construction.
     */
    val playerController = PlayerController(
            taskExecutor = taskExecutor,
            loadStreams = { content, reload -> streamLoader.loadByContentNoCache(content, reload).await() },
            buildStreamList = ContentListBuilder::buildStreamList,
            closePlayer = { withView { this.close() } },
            canPlayNext = false,
            canShowRelated = false,
            saveProgress = false,
            showToast = ::showToast,
            isInPipMode = { false }
    )
    private val streamLoader = StreamLoader()

    private fun showToast(text: String, duration: Int) {
        withView { showMessage(text, duration) }
    }

    fun setPlaying(isplaying: Boolean) {
        playerController.setPlaying(isplaying)
    }

    override fun onViewAttached() {
        super.onViewAttached()
        playerController.onAttached()

        // The state collector is launched before content is set and playback starts.
        launchWhenViewAttached {
            playerController.stateChannel.consumeEach { state ->
                withView { updateState(ContentPlayerState(content, state)) }
            }
        }

        playerController.setContent(content)
        playerController.start()
    }

    /**
     * The controller is detached before the base presenter tears down the view.
     */
    override fun onViewDetached() {
        playerController.onDetached()
        super.onViewDetached()
    }
}
