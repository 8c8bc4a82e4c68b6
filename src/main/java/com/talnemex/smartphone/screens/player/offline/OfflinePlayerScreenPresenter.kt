package com.talnemex.smartphone.screens.player.offline

import com.talnemex.app.TvApplication
import com.talnemex.mvp.MvpPresenter
import com.talnemex.smartphone.features.downloads.DownloadItem
import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.smartphone.features.player.PlayerController
import com.talnemex.smartphone.screens.player.state.ContentPlayerState
import com.talnemex.smartphone.screens.player.state.PlayerControllerState
import com.talnemex.utils.ContentListBuilder
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.StreamPretty
import kotlinx.coroutines.channels.consumeEach

class OfflinePlayerScreenPresenter(private val contentId: String) :
    MvpPresenter<OfflinePlayerScreenView>() {

    private var playerState: PlayerControllerState = PlayerControllerState.Initial
    /**
     * Streams come only from downloaded storage. If the item has no downloaded stream, `!!`
     * throws. Network is always reported unavailable.
     */
    val player = PlayerController(updateStreamTaskExecutor = taskExecutor,
        streamGenerator = { content, _ ->
            DownloadsManager.instance.getStreamIfDownloaded(content.id)!!
        },
        streamListGenerator = { stream: StreamPretty, playableContent: PlayableContent ->
            ContentListBuilder.buildStreamList(stream, playableContent)
        },
        showFullScreenControls = true,
        goBackCallback = { close() },
        isOfflineMode = false,
        isTrailer = false,
        isLive = false,
        showToastCallback = ::showToast,
        isNetworkAvailable = { false })

    /**
     * Stays null until the download item is found. Earlier UI states carry null data.
     */
    private var content: PlayableContent? = null

    private fun close() = withView { close() }

    private fun showToast(text: String, duration: Int) = withView { showToast(text, duration) }

    private fun updateUiState() {
        withView {
            setState(
                ContentPlayerState(
                    data = content,
                    playerState = playerState
                )
            )
        }
    }

    fun setPlayWhenReady(playWhenReady: Boolean) {
        player.setPlayWhenReady(playWhenReady)
    }

    /**
     * Always consumes the back press and lets the view close the screen.
     */
    fun onBackPressed(): Boolean {
        close()
        return true
    }

    fun play() = player.play()

    override fun onViewAttached() {
        super.onViewAttached()
        player.attach()
        launchWhenViewAttached {
            // Each player state is stored and pushed together with the latest content, so the UI
            // always shows the pair.
            player.playerStates().consumeEach {
                playerState = it
                updateUiState()
            }
        }
        launchWhenAlive(DownloadsManager.instance) {
            // If no download exists for contentId, nothing is set and playback never starts.
            DownloadsManager.instance.getItem(contentId)?.let {
                content = PlayableContent(
                    id = it.id,
                    playerId = it.id,
                    type = when (it) {
                        is DownloadItem.EpisodeItem -> PlayableContent.Type.EPISODE
                        is DownloadItem.MovieItem -> PlayableContent.Type.MOVIE
                        else -> error("Not supported download type")
                    },
                    streamUrls = it.streamInfo.urls,
                    preview = it.preview,
                    seriesInfo = (it as? DownloadItem.EpisodeItem)?.getEpisodeLabel(
                        TvApplication.instance.resources
                    ),
                    seriesId = it.seriesId,
                    name = it.name
                )
                // Content must be set before play, or there is nothing to start.
                player.setContent(content)
                player.play()
            }
        }
    }

    override fun onViewDetached() {
        player.detach()
        super.onViewDetached()
    }
}
