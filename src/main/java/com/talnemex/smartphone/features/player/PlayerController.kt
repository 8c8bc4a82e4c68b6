/*
 * Drives one playback screen: it loads a stream for the current content and plays it on the local
 * CoroutinePlayer or, while a cast session exists, on the ChromecastPlayer. It folds ad, player,
 * cast, timer and controls-mode state into one PlayerControllerState. Callers set content with
 * setContent and attach the view with onViewAttached, which starts the collectors that keep the
 * private fields current. Most handlers end with publishState, which rebuilds the whole state from
 * those fields and offers it on a conflated channel returned by observeState. Stream loading runs
 * as a task keyed by loadStream, so content changes, stops and detaches can cancel it.
 */
package com.talnemex.smartphone.features.player

import android.content.Intent
import android.widget.FrameLayout
import com.norvolin.tv.vote.PlaybackTimeTracker
import com.talnemex.ad.AdPlayerState
import com.talnemex.ad.ObserveAdEnabledInteractor
import com.talnemex.ad.ObserveAdPlayerStateInteractor
import com.talnemex.analytics.AnalyticEventFactory
import com.talnemex.analytics.AnalyticTypeMapper
import com.talnemex.analytics.AnalyticsTracker
import com.talnemex.api.ApiError
import com.talnemex.app.AppConstants
import com.talnemex.app.TvApplication
import com.talnemex.connectivity.ConnectionManager
import com.talnemex.connectivity.ConnectionStatus
import com.talnemex.coroutineplayer.core.CoroutinePlayer
import com.talnemex.coroutineplayer.rewind.RewindController
import com.talnemex.coroutineplayer.rewind.strategy.RewindStrategy
import com.talnemex.eventbasedplayer.MediaSessionWrapper
import com.talnemex.eventbasedplayer.state.PlaybackInfo
import com.talnemex.eventbasedplayer.state.PlaybackState
import com.talnemex.eventbasedplayer.state.PlaybackStatus
import com.talnemex.eventbasedplayer.state.PlayerBandwidth
import com.talnemex.eventbasedplayer.state.PlayerLanguage
import com.talnemex.eventbasedplayer.state.PlayerScaleType
import com.talnemex.eventbasedplayer.state.PlayerStatus
import com.talnemex.eventbasedplayer.state.RewindDirection
import com.talnemex.libcommonutils.AnalyticsHelper
import com.talnemex.libcommonutils.PrefsStorage
import com.talnemex.libcommonutils.ThreadUtils
import com.talnemex.libhud.HudContext
import com.talnemex.libhud.HudManager
import com.talnemex.libmediaplayercommon.base.player.MediaPlayerProxy
import com.talnemex.libmediaplayercommon.base.player.MediaSource
import com.talnemex.libmediaplayercommon.base.player.PlayerSource
import com.talnemex.libmediaplayercommon.base.player.utils.PlayerCapabilities
import com.talnemex.libmediaplayercommon.base.player.utils.PlayerIds
import com.talnemex.kotlin.extensions.rx.asFlow
import com.talnemex.mvp.tasks.TaskExecutor
import com.talnemex.mvp.tasks.toTask
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.options.OptionItem
import com.talnemex.smartphone.options.PlaybackOptionsState
import com.talnemex.smartphone.features.chromecast.ChromecastPlayer
import com.talnemex.smartphone.features.chromecast.PlayerState
import com.talnemex.smartphone.screens.audioshowPlayer.state.AudioContentExtras
import com.talnemex.smartphone.screens.main.MainScreenActivity
import com.talnemex.smartphone.screens.player.helpers.BrightnessHelper
import com.talnemex.smartphone.screens.player.helpers.VolumeHelper
import com.talnemex.smartphone.screens.player.state.ControlsState
import com.talnemex.smartphone.screens.player.state.PlayerControllerState
import com.talnemex.smartphone.screens.player.timer.SleepTimerHelper
import com.talnemex.smartphone.screens.player.timer.TimerInfo
import com.talnemex.smartphone.screens.player.timer.TimerState
import com.talnemex.utils.DebugLog
import com.talnemex.utils.HudHelper
import com.talnemex.utils.Log
import com.talnemex.utils.lifecycle.ActivityHolder
import com.talnemex.v3.entities.utils.ChangeCounter
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.StreamItem
import com.talnemex.v3.items.StreamPlayerItem
import app.player.PlayerFactory
import app.player.core.events.listener.PlaybackListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

/**
 * loadStream takes the content and whether a cast session exists. Its function reference also
 * serves as the key for launching and cancelling load tasks. isCompleted forces a start offset of
 * 0 in playStream. skipMediaCheck makes Playback states report playback as available whatever the
 * source's DRM type.
 */
class PlayerController(
    private val taskExecutor: TaskExecutor,
    private val loadStream: suspend (PlayableContent, Boolean) -> StreamItem,
    private val createEventListeners: (StreamItem, PlayableContent) -> List<PlaybackListener>,
    private val skipMediaCheck: Boolean = false,
    private val onPlaybackComplete: () -> Unit,
    private val switchToNext: () -> Unit = {},
    private val switchToPrevious: () -> Unit = {},
    private val hudAllowed: Boolean,
    chromecastEnabled: Boolean,
    adsDisabled: Boolean,
    additionalOptions: () -> List<OptionItem.WithIcon> = { emptyList() },
    showHudAfterPermission: () -> Unit = {},
    showToast: (String, Int) -> Unit,
    private val isCompleted: () -> Boolean
) {

    // Ad state comes from this interactor. onViewAttached subscribes to it only while the cast
    // state is Idle and sends each emission through setAdPlayerState.
    private val adStateInteractor = ObserveAdPlayerStateInteractor(
        observeAdEnabled = ObserveAdEnabledInteractor(adsDisabled)
    )
    // Timer events are consumed in onViewAttached into timerState. stopPlayback, onViewDetached
    // and releaseViews cancel the timer.
    private val sleepTimerHelper = SleepTimerHelper(taskExecutor, showToast)
    // Volume set through this helper goes to the local player only, not to the cast receiver.
    private val volumeHelper = VolumeHelper(TvApplication.instance) {
        coroutinePlayer.setVolume(it)
    }
    // Inside this class, controlsMode is written only by the observer started in onViewAttached,
    // so mode changes reach published states through that observer.
    private val controlsModeController = ControlsModeController()
    // Shared by the cast and local rewind paths. updateRewindingTask points it at one player's
    // controls and flows.
    private val rewindController = RewindController(RewindStrategy.FixedStep(10000))
    // Option callbacks route back to this controller's select methods and lockScreen. The
    // show-selection callbacks switch the controls mode, which buildOptionsState then turns into
    // option lists on the next publish.
    private val optionsListBuilder = OptionsListBuilder(
        SleepTimerHelper.getTimerOptions(),
        ::selectBandwidth,
        ::selectLanguage,
        ::selectTimer,
        ::lockScreen,
        additionalOptions,
        hudAllowed = hudAllowed,
        showBandwidthSelection = controlsModeController::showBandwidthSelection,
        showLanguageSelection = controlsModeController::showAudioLanguageSelection,
        showSubtitleSelection = controlsModeController::showSubtitleLanguageSelection,
        showHud = showHudAfterPermission,
        showTimerSelection = controlsModeController::showSleepTimerSelection,
    )
    private val brightnessHelper = BrightnessHelper()

    // The factory prefers a player supplied by HudHelper for the current content id and otherwise
    // calls PlayerFactory.create(). The second and third callbacks let the player ask for a fresh
    // load or a URL reload. The surface listener is set once here, and every surface-bearing state
    // that publishState builds carries it.
    private val coroutinePlayer = CoroutinePlayer(
        { HudHelper.createPlayer(content?.id) ?: PlayerFactory.create() },
        ::loadStreamAndPlay,
        ::reloadStreamAndUpdateUrl,
        { onPlaybackComplete() }
    ).also { it.surfaceListener = PlayerSurfaceListener(it, this) }
    // Null when casting is disabled, so every cast check uses ?. and treats null as having no
    // session.
    private val chromecastPlayer = if (chromecastEnabled) ChromecastPlayer(::loadStreamAndPlay) else null
    // Media-session buttons pass the same guards as the UI. Pause and play toggle only when
    // canPause or canPlay allow it, and stop is ignored while the player status is already Idle.
    // isActive is false only for a Playing status whose playback state is PlaybackState.Idle.
    private val mediaSession = MediaSessionWrapper(
        player = coroutinePlayer,
        onSkipToNext = { switchToNext() },
        onSkipToPrevious = { switchToPrevious() },
        canPause = {
            if (canPause()) {
                togglePlayPause()
            }
        },
        canPlay = {
            if (canPlay()) {
                togglePlayPause()
            }
        },
        onStop = {
            if (playerStatus !is PlayerStatus.Idle) {
                stopPlayback()
            }
        },
        isActive = { playerStatus.let { it as? PlayerStatus.Playing }?.state?.playbackState !is PlaybackState.Idle }
    )

    // Conflated: a slow observer sees only the newest state, and a new subscriber first receives
    // the last state offered, starting from Initial.
    private val stateChannel = ConflatedBroadcastChannel<PlayerControllerState>(PlayerControllerState.Initial)
    private var isScreenVisible = false
    // The content being shown. setContent drops the stream, source and offset when its id changes.
    private var content: PlayableContent? = null
    // Set by the load task on failure and cleared on success or on a content change. publishState
    // uses it only when building the Idle state.
    private var blockingType: PlayerControllerState.BlockingType? = null
    // True while the load task runs. In publishState only an active ad outranks it.
    private var isLoading = false
    private var streamItem: StreamItem? = null
    // A new tracker is made by each local playStream. setContent and stopPlayback call
    // markPlaybackStarted on the current one.
    private var playbackTimeTracker: PlaybackTimeTracker? = null
    // The last known playback position, kept current from status and progress updates. playStream
    // prefers it over the stream's saved offset, and openHud moves it into the source's start
    // position and then clears it.
    private var pendingOffset: Int? = null

    private var adPlayerState: AdPlayerState = AdPlayerState.Idle(false)
    private var playerStatus: PlayerStatus = PlayerStatus.Idle()
    internal var chromecastState: PlayerState = PlayerState.Idle
    internal var controlsMode: ControlsMode = ControlsMode.HIDDEN
    private var timerState: TimerState = TimerState.Idle
    // The source last handed to the local player, null while loading or after a content change.
    // openHud requires it, and its DRM type and class decide hasPlaybackAvailable.
    private var currentPlayer: MediaSource? = null

    // The title falls back to the subtitle when null or empty, and then to an empty string.
    // Duration is sent only when positive, so the -1 that durationOf returns outside
    // Playing/Paused becomes null.
    private fun updateSessionMetadata(content: PlayableContent, playerStatus: PlayerStatus) {
        val title = content.title?.takeIf { it.isNotEmpty() }
            ?: content.subtitle ?: ""
        val duration = durationOf(playerStatus)
        val progress = this.playerStatus.let { it as? PlayerStatus.Playing }?.state?.playbackState
        Log.d(this, "setSessionMetadataFromContent duration=$duration progress=$progress")

        mediaSession.setMetadata(
            trackId = content.id,
            name = title,
            duration = if (duration > 0) duration.toLong() else null
        )
    }

    // Runs on detach. With no active HUD and a Playing status, playback moves into a maximized HUD
    // if HUD is allowed and either the background_playing preference is on or a track is selected.
    // Any other status returns early.
    internal fun handleBackground() {
        if (!HudHelper.isActive()) {
            val state = playerStatus.let { it as? PlayerStatus.Playing }?.state ?: return
            val playBackground = PrefsStorage.getBoolean("background_playing", false)
            if (hudAllowed && (playBackground || state.tracks.hasSelectedTrack())) {
                openHud(false)
            }
        }
    }

    // Sends a play analytics event keyed by rawKey, or by the id when rawKey is null. Without
    // content nothing is sent.
    private fun notifyPlaybackStarted() {
        val content = content ?: return
        AnalyticsHelper.sendEvent(
            AnalyticEventFactory.playEvent(
                AnalyticTypeMapper.identityToResourceType(content.identity.type),
                content.rawKey ?: content.id
            )
        )
    }

    // The tracking task is keyed by rewindController, so the cast and local variants are launched
    // under the same key.
    private fun startRewindTracking(
        pause: () -> Unit,
        play: () -> Unit,
        seekTo: (Int) -> Unit,
        statusFlow: Flow<PlaybackStatus>,
        progressFlow: Flow<PlaybackState?>
    ) {
        taskExecutor.launchWhenAlive(rewindController) {
            rewindController.track(pause, play, seekTo, statusFlow, progressFlow)
        }
    }

    // PLAYBACK and RELATED expand the controls, with RELATED also opening the related panel. The
    // selection modes and OPTIONS show options only, TUTORIAL disables controls, and every other
    // mode hides them. In the hidden case only VOLUME carries a volume value and only BRIGHTNESS a
    // brightness value. For example, HIDDEN yields Hidden(false, null, null), and SCREEN_LOCKED
    // yields Hidden(true, null, null).
    private fun buildControlsState(
        screenMode: ControlsMode,
        playerState: PlaybackInfo?
    ): ControlsState = when (screenMode) {
        ControlsMode.PLAYBACK -> ControlsState.VisibleControls.OptionsControls.ExpandedControls(
            isRelatedExpanded = false,
            optionsState = buildOptionsState(playerState, controlsState = screenMode)
        )

        ControlsMode.RELATED -> ControlsState.VisibleControls.OptionsControls.ExpandedControls(
            isRelatedExpanded = true,
            optionsState = buildOptionsState(playerState, controlsState = screenMode)
        )

        ControlsMode.BANDWIDTH_SELECTION,
        ControlsMode.AUDIO_LANGUAGE_SELECTION,
        ControlsMode.SUBTITLE_LANGUAGE_SELECTION,
        ControlsMode.SLEEP_TIMER_SELECTION,
        ControlsMode.OPTIONS -> ControlsState.VisibleControls.OptionsControls.OptionsOnlyControls(
            optionsState = buildOptionsState(playerState, controlsState = screenMode)
        )

        ControlsMode.TUTORIAL -> ControlsState.VisibleControls.DisabledControls
        else -> {
            val isScreenLocked = screenMode == ControlsMode.SCREEN_LOCKED
            val volume = volumeHelper.getVolume().takeIf { screenMode == ControlsMode.VOLUME }
            val brightness = brightnessHelper.getSavedBrightness().takeIf { screenMode == ControlsMode.BRIGHTNESS }
            ControlsState.Hidden(
                isLocked = isScreenLocked,
                showVolumeValue = volume,
                showBrightnessValue = brightness
            )
        }
    }

    // Options reflect the live playback info, timer state, mode and content at the moment
    // publishState runs.
    private fun buildOptionsState(
        playerState: PlaybackInfo?,
        controlsState: ControlsMode
    ): PlaybackOptionsState = optionsListBuilder.createControlsState(
        state = playerState,
        timerStatus = timerState,
        controlsMode = controlsState,
        content = content,
        // player type 10 is the IVI player
        isBlocked = coroutinePlayer.mediaPlayer?.playerType == 10
    )

    // Called from onViewAttached and on every cast state change. With a cast session, the cast
    // player's controls and flows are tracked; otherwise the local player's are.
    private fun updateRewindingTask() {
        if (chromecastPlayer?.hasSession == true) {
            startRewindTracking(
                pause = { chromecastPlayer.pause() },
                play = { chromecastPlayer.play() },
                seekTo = { chromecastPlayer.seek(it) },
                statusFlow = chromecastPlayer.statusFlow,
                progressFlow = chromecastPlayer.progressFlow
            )
        } else {
            startRewindTracking(
                pause = { coroutinePlayer.pause() },
                play = { coroutinePlayer.play() },
                seekTo = { coroutinePlayer.seekTo(it) },
                statusFlow = coroutinePlayer.playbackStatusFlow,
                progressFlow = coroutinePlayer.progressFlow
            )
        }
    }

    // The tutorial shows until markTutorialShown sets the flag, and only while the screen is
    // visible, the status is Playing and the ad state is Idle. If the screen turns invisible while
    // in TUTORIAL mode, controls are reset through showOrHideControls(false).
    private fun updateTutorialState() {
        val needToShowTutorial = !PlayerTutorialShown.value
                && isScreenVisible
                && playerStatus is PlayerStatus.Playing
                && adPlayerState is AdPlayerState.Idle

        if (needToShowTutorial) {
            controlsModeController.showTutorial()
        } else if (!isScreenVisible && controlsMode == ControlsMode.TUTORIAL) {
            showOrHideControls(false)
        }
    }

    // Fields are snapshotted first, then the first matching case wins, in this order: active ad,
    // loading, cast playback, idle, local playback, and loading as the fallback. The same
    // controlsState is attached to every case.
    internal fun publishState() {
        val adState = adPlayerState
        val status = playerStatus
        val blocking = blockingType
        val chromecast = chromecastState
        val playback = status.let { it as? PlayerStatus.Playing }?.state
        val controlsState = buildControlsState(controlsMode, playback)
        val state: PlayerControllerState = when {
            adState is AdPlayerState.Playing -> PlayerControllerState.Advertising(
                adState,
                coroutinePlayer.surfaceListener,
                controlsState
            )

            isLoading -> PlayerControllerState.Loading(
                coroutinePlayer.surfaceListener,
                controlsState
            )

            chromecast is PlayerState.Active.Playback -> PlayerControllerState.ChromecastPlayback(
                controlsState,
                chromecast
            )

            // Idle needs an Idle status, an Idle ad state and a cast state of Idle or
            // Active.Loading. Its blocking type is blockingType, or PlaybackError when the status
            // is an error. A cast session still loading therefore shows the local idle screen
            // until cast playback begins.
            status is PlayerStatus.Idle
                    && adState is AdPlayerState.Idle
                    && (chromecast is PlayerState.Idle || chromecast is PlayerState.Active.Loading) -> {
                PlayerControllerState.Idle(
                    coroutinePlayer.surfaceListener,
                    controlsState,
                    blocking ?: PlayerControllerState.BlockingType.PlaybackError.takeIf { status.isError }
                )
            }

            playback != null -> {
                // Playback counts as unavailable only when the source has drmNone and is not a
                // PlayerSource, unless skipMediaCheck is set. For example, a plain MediaSource
                // with drmNone gives false, while the same source with any other DRM type gives
                // true.
                val hasPlaybackAvailable = skipMediaCheck || !(
                        currentPlayer?.drmType == MediaPlayerProxy.drmNone
                                && currentPlayer !is PlayerSource)
                PlayerControllerState.Playback(
                    coroutinePlayer.surfaceListener,
                    controlsState, playback,
                    hasPlaybackAvailable,
                    coroutinePlayer.mediaPlayer?.playerType == 10
                )
            }

            else -> PlayerControllerState.Loading(
                coroutinePlayer.surfaceListener,
                controlsState
            )

        }
        // Because the channel is conflated, a state not yet read is replaced, so rapid publishes
        // collapse to the last one.
        stateChannel.offer(state)
    }

    // Wraps the source in a PlayerSource only for IVI_PLAYER items. If any of appVersion, session,
    // adId, key, name or contentId is null, the plain source is returned instead. categoryId and
    // partnerId become 0 when null or not numeric, so "12a" gives 0. When an activity is current,
    // the new source is attached to that activity's player container view.
    private fun applyIviPlayer(source: MediaSource, playerItem: StreamPlayerItem?): MediaSource {
        return if (playerItem?.type == StreamPlayerItem.PlayerType.IVI_PLAYER) {
            val newSource = PlayerSource(
                source.uri,
                source.startPosition,
                source.sessionId,
                source.contentId,
                playerItem.appVersion ?: return source,
                playerItem.session ?: return source,
                playerItem.adId ?: return source,
                playerItem.key ?: return source,
                playerItem.name ?: return source,
                playerItem.categoryId?.toIntOrNull() ?: 0,
                playerItem.partnerId?.toIntOrNull() ?: 0,
                playerItem.contentId ?: return source,
            )
            ActivityHolder.getCurrentActivity()?.let { activity ->
                newSource.attachView(activity, activity.findViewById<FrameLayout>(ResourceIds.iviPlayerContainer))
            }
            newSource
        } else source
    }

    // Gives the duration only for Playing or Paused playback states, and -1 for everything else,
    // including any status that is not Playing.
    private fun durationOf(status: PlayerStatus): Int {
        return when (val progress = status.let { it as? PlayerStatus.Playing }?.state?.playbackState) {
            is PlaybackState.Playing -> progress.duration
            is PlaybackState.Paused -> progress.duration
            else -> -1
        }
    }

    // Vod states report position, while Playing and Paused report progress. Anything else, null
    // included, gives null, so callers keep the previous pendingOffset.
    private fun progressOf(state: PlaybackState?): Int? = when (state) {
        is PlaybackState.Vod -> state.position
        is PlaybackState.Playing -> state.progress
        is PlaybackState.Paused -> state.progress
        else -> null
    }

    // Controls are hidden at once when the status is Playing or shouldBeVisible is true; otherwise
    // the playback controls are shown.
    fun showOrHideControls(shouldBeVisible: Boolean = false) {
        if (playerStatus is PlayerStatus.Playing || shouldBeVisible) {
            controlsModeController.hideImmediately()
        } else {
            controlsModeController.showPlayback()
        }
    }

    // Sends the play event, then loads in a task keyed by loadStream. Stream and source are
    // cleared and Loading is published before the request, and the state is published again
    // afterwards, whether the load succeeded or failed.
    private fun loadStreamAndPlayInternal(content: PlayableContent) {
        notifyPlaybackStarted()
        taskExecutor.launchWhenAlive(loadStream) {
            streamItem = null
            currentPlayer = null
            isLoading = true
            publishState()
            try {
                // The flag tells the loader whether a cast session exists at request time.
                val stream = loadStream(
                    content,
                    chromecastPlayer?.hasSession == true
                )
                Log.d(this@PlayerController, "stream loaded")
                // When the ad interactor already tracks this content id, its ad params are not
                // sent again. The stream is played here directly, but only if the ad state is
                // active or a cast session takes it.
                val isSamePlayable = adStateInteractor.getContentId() == content.id

                // For new content the interactor only receives the id and ad params. Playback is
                // then left to setAdPlayerState, which plays streamItem once the ad state turns
                // active while the status is Idle.
                streamItem = stream
                if (!isSamePlayable) {
                    adStateInteractor.updateContent(content.id, stream.ads)
                } else if (adPlayerState.isActive || chromecastPlayer?.hasSession == true) {
                    // playStream creates sources and touches views, so it runs on the main
                    // dispatcher.
                    withContext(Dispatchers.Main) {
                        playStream(stream)
                    }
                }
                blockingType = null
                isLoading = false
            } catch (e: Throwable) {
                Log.d(this, "logging playback error")
                Log.e(this, e)
                isLoading = false
                // A concurrent-views API error blocks with TooManyStreams. A cancellation, for
                // example from setContent or stopPlayback cancelling the task, leaves no block.
                // Any other error becomes PlaybackError.
                blockingType = if (ApiError.hasErrorIdFor(e, "concurrent_views_limit_reached")) {
                    PlayerControllerState.BlockingType.TooManyStreams
                } else if (e !is CancellationException) {
                    PlayerControllerState.BlockingType.PlaybackError
                } else null
            }
            publishState()
        }
    }

    // Equal states are ignored, and the new state is published before the player is touched. When
    // isActive turns false, the local player pauses. When it turns true, a Playing status resumes,
    // and an Idle status starts streamItem on the UI thread, unless a shown HUD already plays the
    // same content id.
    internal fun setAdPlayerState(state: AdPlayerState) {
        if (adPlayerState != state) {
            val previousIsAd = adPlayerState.isActive
            adPlayerState = state
            publishState()
            if (previousIsAd != state.isActive) {
                if (!state.isActive) {
                    coroutinePlayer.pause()
                } else {
                    val status = playerStatus
                    if (status is PlayerStatus.Playing) {
                        coroutinePlayer.play()
                    } else if (status is PlayerStatus.Idle) {
                        if (HudManager.isHudShown() && content?.id == currentPlayer?.contentId) {
                            return
                        }
                        streamItem?.let {
                            ThreadUtils.runOnUiThread {
                                playStream(it)
                            }
                        }
                    }
                }
            }
        }
    }

    // Runs for each distinct local player state. It stores the status and feeds the buffering time
    // to the tracker, using 0 when absent. It keeps pendingOffset at the latest known position and
    // tells the ad interactor the Playing progress, or null for other states.
    private fun handlePlayerStatus(status: PlayerStatus) {
        val previous = playerStatus
        if (previous != status) {
            Log.d(this, status.toString())
            playerStatus = status
            val playingState = status.let { it as? PlayerStatus.Playing }?.state
            val progress = progressOf(playingState?.playbackState)
            playbackTimeTracker?.updateBufferingTime(playingState?.qos?.bufferingTime ?: 0)
            progress?.let {
                pendingOffset = it
            }

            val playingStatus = status as? PlayerStatus.Playing
            // The ad interactor sees "playing" only for a Playing status whose isPlayRequested is
            // true.
            adStateInteractor.setPlaying(
                playingStatus != null && playingStatus.state.isPlayRequested
            )
            adStateInteractor.setPlaybackPosition(
                playingStatus?.state?.playbackState.let { it as? PlaybackState.Playing }?.progress
            )

            val isPreviousPlaying = previous is PlayerStatus.Playing
            val isCurrentPlaying = status is PlayerStatus.Playing

            // Leaving Playing increments ChangeCounter. Entering Playing pushes the title and
            // duration to the media session.
            if (isPreviousPlaying && !isCurrentPlaying) {
                ChangeCounter.increment()
            }
            if (!isPreviousPlaying && isCurrentPlaying) {
                content?.let { updateSessionMetadata(it, status) }
            }

            updateTutorialState()
            publishState()
        }
    }

    // Without content nothing happens. The offset is 0 when isCompleted is true; otherwise it is
    // pendingOffset, falling back to lastVideoOffsetMs. For example, a pendingOffset of 42000 wins
    // over a saved 10000.
    internal fun playStream(stream: StreamItem) {
        val content = content ?: return
        val offset = if (isCompleted()) {
            0
        } else {
            pendingOffset ?: stream.lastVideoOffsetMs
        }

        if (DebugLog.isEnabled()) {
            DebugLog.debug(PlayerController::class.java.name, "play stream with offset $offset, isCompleted: ${isCompleted()}")
        }
        // With a cast session the stream goes to the receiver, and currentPlayer and the tracker
        // stay unchanged.
        if (chromecastPlayer?.hasSession == true) {
            chromecastPlayer.castStreamAndPlay(stream, offset)
        } else {
            val mediaSource = MediaSource(
                stream.url,
                offset,
                PlayerIds.generateId(),
                content.id
            )
            // DRM scheme, license server and subtitles are set on the final source, so they apply
            // to a PlayerSource as well.
            val finalSource = applyIviPlayer(mediaSource, stream.streamPlayer)
            finalSource.drmType = stream.drmSchemeId
            finalSource.drmInfo = stream.licenseServer
            finalSource.subtitle = stream.subtitles
            // A fresh tracker is placed ahead of the caller's listeners. It replaces the previous
            // one, which handlePlayerStatus and the connection observer update.
            val firstEventListener = PlaybackTimeTracker()
            playbackTimeTracker = firstEventListener
            coroutinePlayer.load(
                finalSource,
                content.playbackHint,
                true,
                false,
                listOf<PlaybackListener>(firstEventListener, *createEventListeners(stream, content).toTypedArray())
            )
            AnalyticsTracker.trackPlay(content)
            // Stored after load, so publishState and openHud see the source now in the player.
            currentPlayer = finalSource
        }
    }

    // Serves as CoroutinePlayer's reload callback. It fetches the stream again without cast and
    // replaces only the player's URI and streamItem. runCatching swallows errors, and the
    // loadStream key lets it be cancelled like the main load.
    private fun reloadStreamAndUpdateUrl() {
        val content = content ?: return
        taskExecutor.launchWhenAlive(loadStream) {
            runCatching {
                val stream = loadStream(content, false)
                Log.d(this@PlayerController, "stream loaded")

                streamItem = stream
                coroutinePlayer.setUri(stream.url)
                stream
            }
        }
    }

    private fun selectBandwidth(bandwidth: PlayerBandwidth) {
        coroutinePlayer.setBandwidthLimit(bandwidth)
    }

    private fun selectLanguage(language: PlayerLanguage) {
        coroutinePlayer.selectLanguage(language)
    }

    private fun selectTimer(timer: TimerInfo) {
        sleepTimerHelper.updateTimer(timer)
    }

    // Hands the current local playback to the HUD. It requires content identity, a loaded stream
    // and a current source, and does nothing for a PlayerSource. The image is the poster, unless
    // play is requested or there is no poster, in which case the logo is used.
    fun openHud(minimized: Boolean = true) {
        val stream = streamItem
        val currentContent = content
        val source = currentPlayer
        if (currentContent?.identity != null && stream != null && source != null) {
            val isIviSource = source is PlayerSource
            if (!isIviSource) {
                val playback = playerStatus.let { it as? PlayerStatus.Playing }?.state
                val intent = Intent(TvApplication.instance, MainScreenActivity::class.java)
                    .apply {
                        action = AppConstants.ACTION_OPEN_PLAYER
                        putExtra("force_start", true)
                    }
                var image = currentContent.poster?.getImageUrl()
                if (playback?.isPlayRequested == true || image == null) {
                    image = currentContent.logo?.getImageUrl()
                }
                val audioExtras = when (currentContent.identity.type) {
                    ContentIdentity.Type.CHANNEL -> AudioContentExtras.Type.TV_CHANNEL
                    ContentIdentity.Type.RADIO_STATION -> AudioContentExtras.Type.RADIO
                    ContentIdentity.Type.AUDIOSHOW_PART, ContentIdentity.Type.AUDIOSHOW -> AudioContentExtras.Type.AOD
                    else -> AudioContentExtras.Type.VOD
                }
                // the player is handed over to the hud only when several players may exist at once
                val detachedPlayer = if (PlayerCapabilities.getMaxPlayersCount() > 1
                    && coroutinePlayer.mediaPlayer?.canBeDetached() == true && !isIviSource
                ) {
                    // The detached player is handed to the HUD, so no new listeners are created.
                    // When the player is reset instead, fresh listeners are made for the HUD.
                    coroutinePlayer.releasePlayer()
                } else {
                    coroutinePlayer.reset()
                    null
                }
                // The latest position becomes the source's start position so the HUD starts from
                // it. It is then cleared so a later playStream won't reuse it.
                pendingOffset?.let { source.startPosition = it }
                pendingOffset = null
                val identity = currentContent.identity
                val progress = playback?.playbackState
                val listeners = if (detachedPlayer == null) createEventListeners(stream, currentContent) else null
                val extras = AudioContentExtras.toBundle(AudioContentExtras(type = audioExtras))
                val title = content?.title
                val playbackTitle = content?.subtitle
                // A selected track switches the HUD to the Hide UI mode, and otherwise to Default.
                val hudMode = if (playback?.tracks?.hasSelectedTrack() == true) {
                    HudContext.HudUiMode.Hide
                } else {
                    HudContext.HudUiMode.Default
                }
                HudHelper.playMinimized(
                    identity,
                    source,
                    progress,
                    detachedPlayer,
                    listeners,
                    intent,
                    image,
                    minimized,
                    hudMode,
                    title,
                    playbackTitle,
                    extras
                )
            }
        }
    }

    fun setBrightnessOverride(override: Boolean) {
        brightnessHelper.setBrightnessOverride(override)
    }

    fun showOptions() {
        controlsModeController.showOptions()
    }

    fun showPlaybackControls() {
        controlsModeController.showPlayback()
    }

    fun hideControlsImmediately() {
        controlsModeController.hideImmediately()
    }

    // On an id change, everything tied to the old content is dropped: stream, source, offset,
    // local player, cast, pending load and block. The ad interactor then starts with the HUD's
    // active name when a HUD is shown, and otherwise resets. With the same id and a shown HUD, the
    // loaded stream is played again. The state is published in both cases.
    fun setContent(newContent: PlayableContent?) {
        val previous = content
        content = newContent
        if (previous?.id != newContent?.id) {
            streamItem = null
            currentPlayer = null
            pendingOffset = null
            content = newContent
            playbackTimeTracker?.markPlaybackStarted()
            coroutinePlayer.reset()
            chromecastPlayer?.stop()
            taskExecutor.cancelTask(loadStream)
            blockingType = null
            chromecastPlayer?.setPlayableContent(newContent)
            AnalyticsTracker.indexContent(newContent)
            val activeName = HudManager.getActiveName()?.takeIf { HudManager.isHudShown() }
            if (activeName != null) {
                adStateInteractor.startContent(activeName)
            } else {
                adStateInteractor.reset()
            }
            controlsModeController.showPlayback()
        } else if (HudManager.isHudShown()) {
            streamItem?.let { playStream(it) }
        }
        publishState()
    }

    // Stops both players, the timer and any pending load, and marks the tracker. It does not call
    // publishState itself.
    fun stopPlayback() {
        playbackTimeTracker?.markPlaybackStarted()
        chromecastPlayer?.stop()
        isLoading = false
        coroutinePlayer.reset()
        sleepTimerHelper.cancelTimer()
        taskExecutor.cancelTask(loadStream)
    }

    fun setScaleType(scaleType: PlayerScaleType) {
        coroutinePlayer.setScaleType(scaleType)
    }

    // On the local player, play is paused when requested, and a paused player is played.
    // Separately, an active cast playback is toggled by its paused flag.
    fun togglePlayPause() {
        val playback = playerStatus.let { it as? PlayerStatus.Playing }?.state
        playback?.takeIf { it.isPlayRequested }?.let { coroutinePlayer.pause() }
            ?: playback?.takeIf { it.isPaused }?.let { coroutinePlayer.play() }

        val chromecast = chromecastState.let { it as? PlayerState.Active.Playback }
        if (chromecast != null) {
            if (chromecast.paused) {
                chromecastPlayer?.play()
            } else {
                chromecastPlayer?.pause()
            }
        }
    }

    // Publishes right away so the locked state reaches the UI.
    fun lockScreen() {
        controlsModeController.lockScreen()
        publishState()
    }

    // Changes the mode to BRIGHTNESS and then publishes, so the new brightness value can be shown.
    fun onBrightnessChanged(percentsDiff: Float) {
        controlsModeController.showBrightness()
        brightnessHelper.adjustBrightness(percentsDiff)
        publishState()
    }

    // The fraction is passed to volumeHelper. The published state then carries the volume value
    // when the mode is VOLUME.
    fun adjustVolume(percentsDiff: Float) {
        controlsModeController.showVolume()
        volumeHelper.adjustVolumeByFraction(percentsDiff)
        publishState()
    }

    // Same as adjustVolume but moves by whole volume steps.
    fun adjustVolumeSteps(offset: Int) {
        controlsModeController.showVolume()
        volumeHelper.adjustVolumeBySteps(offset)
        publishState()
    }

    // Only leaves RELATED; any other mode is left as it is.
    fun hideRelated() {
        if (controlsMode == ControlsMode.RELATED) {
            controlsModeController.showPlayback()
        }
    }

    fun setControlsVisible(isVisible: Boolean) {
        controlsModeController.setControlsVisible(isVisible)
    }

    // Shows the playback controls, then starts and at once stops a rewind in the given direction.
    fun rewind(direction: RewindDirection) {
        controlsModeController.showPlayback()
        rewindController.startRewind(direction)
        rewindController.stopRewind()
    }

    fun showRelatedIfPlayback() {
        if (controlsMode == ControlsMode.PLAYBACK) {
            controlsModeController.showRelated()
        }
    }

    // Local Playing with isPlayRequested false gives true. No Playing status and no cast playback
    // gives false.
    fun canPlay(): Boolean {
        val player = playerStatus.let { it as? PlayerStatus.Playing }?.state
        val isPaused = player?.isPlayRequested == false
        return if (!isPaused && (chromecastState as? PlayerState.Active.Playback)?.paused != false) {
            false
        } else {
            true
        }
    }

    // Local Playing with isPlayRequested true gives true. No Playing status and no cast playback
    // gives false.
    fun canPause(): Boolean {
        val player = playerStatus.let { it as? PlayerStatus.Playing }?.state
        val isPlaying = player?.isPlayRequested == true
        return if (!isPlaying && (chromecastState as? PlayerState.Active.Playback)
                ?.paused != true
        ) {
            false
        } else {
            true
        }
    }

    /** The local player is playing, or about to play, the content. */
    val isPlaying: Boolean
        get() = (playerStatus as? PlayerStatus.Playing)?.state?.isPlayRequested == true

    // Used directly, as the player's load callback, by the cast player and on cast start. Without
    // content it does nothing.
    fun loadStreamAndPlay() {
        val content = content ?: return
        loadStreamAndPlayInternal(content)
    }

    // Returns the channel itself; each subscriber opens its own subscription and gets the latest
    // state first.
    fun observeState(): BroadcastChannel<PlayerControllerState> = stateChannel

    // Visibility feeds the tutorial check, which can show or dismiss the tutorial.
    fun setPlayerDrag(isVisible: Boolean) {
        isScreenVisible = isVisible
        updateTutorialState()
    }

    fun startRewind(direction: RewindDirection) {
        rewindController.startRewind(direction)
    }

    fun stopRewind() {
        rewindController.stopRewind()
    }

    // Changes the step used by rewindController for later rewinds.
    fun setRewindStep(step: Int) {
        rewindController.setStep(step)
    }

    fun resetRewind() {
        rewindController.reset()
    }

    // Persists the flag. Controls are then hidden if playing, or the playback controls are shown
    // otherwise.
    fun markTutorialShown() {
        PlayerTutorialShown.value = true
        showOrHideControls(shouldBeVisible = false)
    }

    // Re-binds the ad interactor to a shown HUD, attaches the helpers and starts the collectors
    // that keep the fields current. It ends with a publish so the view gets a state right away.
    fun onViewAttached() {
        if (HudManager.isHudShown()) {
            HudManager.getActiveName()?.let {
                adStateInteractor.startContent(it)
            }
        }
        chromecastPlayer?.onViewAttached()
        brightnessHelper.attach()
        taskExecutor.launchWhenAlive {
            // Each new mode is stored in controlsMode and published. The controller also receives
            // the local playback status flow.
            controlsModeController.blockAndObserveMode(coroutinePlayer.playbackStatusFlow) { mode ->
                controlsMode = mode
                publishState()
            }
        }
        // Ads are observed only while the cast state is Idle; other cast states force Idle(false).
        // flatMapLatest drops the ad subscription on each cast change. Without a cast player the
        // flow stays on ads.
        taskExecutor.launchWhenAlive {
            (chromecastPlayer?.playerStateFlow?.distinctUntilChanged() ?: flowOf(PlayerState.Idle))
                .flatMapLatest { state ->
                    if (state is PlayerState.Idle) {
                        adStateInteractor.observe().asFlow()
                    } else {
                        flowOf(AdPlayerState.Idle(false))
                    }
                }
                .collect {
                    setAdPlayerState(it)
                }
        }
        taskExecutor.launchWhenAlive {
            // Only keeps pendingOffset current on each status or progress emission; the combined
            // result is discarded.
            combine(
                coroutinePlayer.playbackStatusFlow,
                coroutinePlayer.progressFlow
            ) { _, progress ->
                progressOf(progress)?.let { pendingOffset = it }
            }.collect()
        }
        taskExecutor.launchWhenAlive {
            chromecastPlayer?.playerStateFlow?.collect {
                // A session that becomes active gets the content played here, from where it is.
                val castStarted = chromecastState is PlayerState.Idle && it is PlayerState.Active
                // The rewind target is updated and the state is published for every cast state,
                // not only on session start.
                chromecastState = it
                if (castStarted) loadStreamAndPlay()
                updateRewindingTask()
                publishState()
            }
        }
        taskExecutor.launchWhenAlive {
            sleepTimerHelper.events.consumeEach {
                timerState = it
                publishState()
            }
        }
        // Sets the first rewind target before any cast state arrives.
        updateRewindingTask()
        taskExecutor.launchWhenAlive {
            // distinctUntilChanged here and the equality check in handlePlayerStatus keep repeated
            // states from republishing.
            coroutinePlayer.stateFlow.distinctUntilChanged().collect {
                handlePlayerStatus(PlayerStatus.of(it))
            }
        }
        // Tells the tracker on each connectivity change whether the connection is Wi-Fi. The task
        // is tied to the view attachment.
        taskExecutor.runWhenViewAttached(
            ConnectionManager.observeConnection().toTask(onNext = {
                playbackTimeTracker?.andWifiConnected(it == ConnectionStatus.CONNECTED_WIFI)
            })
        )
        publishState()
    }

    // First hands playback to the HUD where allowed. The local player is reset only when no HUD
    // player is active; the load task and timer are stopped in any case.
    fun onViewDetached() {
        handleBackground()
        if (HudHelper.getActivePlayer() == null) {
            coroutinePlayer.reset()
        }
        brightnessHelper.detach()
        AnalyticsTracker.indexContent(null)
        taskExecutor.cancelTask(loadStream)
        isLoading = false
        sleepTimerHelper.cancelTimer()
        chromecastPlayer?.onViewDetached()
    }

    // Cancels the load and the timer and resets both the local and cast players. The tracker is
    // not marked here.
    fun releaseViews() {
        isLoading = false
        taskExecutor.cancelTask(loadStream)
        sleepTimerHelper.cancelTimer()
        coroutinePlayer.reset()
        chromecastPlayer?.stop()
    }

    /** Seeks the player in use (the cast receiver while a session exists) to position. */
    fun seekTo(position: Int) {
        if (chromecastPlayer?.hasSession == true) chromecastPlayer.seek(position) else coroutinePlayer.seekTo(position)
    }

    // Passes the seek amount to rewindController; resetRewindSeek passes 0.
    fun setRewindSeek(secs: Int) {
        rewindController.seekBy(secs)
    }

    fun resetRewindSeek() {
        rewindController.seekBy(0)
    }
}
