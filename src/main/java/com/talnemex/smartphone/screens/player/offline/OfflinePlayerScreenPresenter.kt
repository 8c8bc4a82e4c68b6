/*
 * Plays one downloaded item, found by contentId, for an offline player view. When the view
 * attaches, the presenter looks up the download, builds a PlayableContent from it, hands it to the
 * PlayerController and starts playback. A second coroutine copies each controller state into the
 * view together with that content. The controller reads streams only from downloaded storage and
 * closes the view when playback completes.
 */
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
import kotlinx.coroutines.channels.consumeEach

class OfflinePlayerScreenPresenter(private val contentId: String) :
    MvpPresenter<OfflinePlayerScreenView>() {

    /**
     * Last state emitted by the controller; it stays Initial until observeState delivers its first
     * value.
     */
    private var playerState: PlayerControllerState = PlayerControllerState.Initial
    /**
     * Streams come only from downloaded storage. If the item has no downloaded stream, `!!`
     * throws. Nothing here needs the network: no hud, no casting, no ads.
     */
    val player = PlayerController(taskExecutor = taskExecutor,
        loadStream = { content, _ ->
            DownloadsManager.getStreamIfDownloaded(content.id)!!
        },
        createEventListeners = { stream, playableContent ->
            ContentListBuilder.buildStreamList(stream, playableContent)
        },
        onPlaybackComplete = { close() },
        hudAllowed = false,
        chromecastEnabled = false,
        adsDisabled = true,
        showToast = ::showToast,
        isCompleted = { false })

    /**
     * Stays null until the download lookup in onViewAttached finds the item, so earlier UI updates
     * carry no content.
     */
    private var content: PlayableContent? = null

    private fun close(): Unit = withView { close() }

    private fun showToast(text: String, duration: Int): Unit = withView { showToast(text, duration) }

    /**
     * Sends content and controller state together, so every update shows the latest of both
     * fields.
     */
    private fun updateUiState() {
        withView {
            updateState(
                ContentPlayerState(
                    content = content,
                    controllerState = playerState
                )
            )
        }
    }

    fun setPlayWhenReady(playWhenReady: Boolean) {
        // The check matches the request: true asks canPlay() and false asks canPause().
        // togglePlayPause runs only when that check passes.
        if (if (playWhenReady) player.canPlay() else player.canPause()) player.togglePlayPause()
    }

    /**
     * Always consumes the back press by closing the view and returning true.
     */
    fun onBackPressed(): Boolean {
        close()
        return true
    }

    fun play() = player.loadStreamAndPlay()

    override fun onViewAttached() {
        super.onViewAttached()
        player.onViewAttached()
        launchWhenViewAttached {
            // Each emission is stored first and then pushed to the view, until the channel closes
            // or the coroutine is cancelled.
            player.observeState().consumeEach {
                playerState = it
                updateUiState()
            }
        }
        launchWhenAlive(DownloadsManager) {
            // If no download exists for contentId, nothing loads and content stays null; a
            // download type that is neither episode nor movie throws.
            DownloadsManager.getItem(contentId)?.let {
                content = PlayableContent(
                    id = it.id,
                    rawKey = it.rawKey,
                    type = when (it) {
                        is DownloadItem.EpisodeItem -> PlayableContent.Type.EPISODE
                        is DownloadItem.MovieItem -> PlayableContent.Type.MOVIE
                        else -> error("Not supported download type")
                    },
                    allowedDrms = emptyList(),
                    preview = it.preview,
                    subtitle = (it as? DownloadItem.EpisodeItem)?.getEpisodeLabel(
                        TvApplication.instance.resources
                    ),
                    title = it.name
                )
                // Content is set before the stream loads; the loadStream lambda above throws if
                // the item has no downloaded stream.
                player.setContent(content)
                player.loadStreamAndPlay()
            }
        }
    }

    override fun onViewDetached() {
        // The player detaches before super, the reverse of the attach order in onViewAttached.
        player.onViewDetached()
        super.onViewDetached()
    }
}
