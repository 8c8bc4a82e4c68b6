/*
 * Turns the PlayerController2 callbacks into Kotlin flows for a player screen. Each callback
 * override returns an EventChannel that starts with an initial value. These channels are merged
 * into a progress flow, a track-info flow and one PlayerScreenState flow, and distinctUntilChanged
 * drops repeated values. Surface events reach the controller through surfaceListener, and scale
 * changes made with setScaleType reach stateFlow through scaleCalculator.
 */
package com.talnemex.coroutineplayer.core

import com.talnemex.eventbasedplayer.PlayerController2
import com.talnemex.eventbasedplayer.state.PlaybackState
import com.talnemex.eventbasedplayer.state.PlaybackStatus
import com.talnemex.eventbasedplayer.state.PlayerLanguage
import com.talnemex.eventbasedplayer.state.PlayerScaleType
import com.talnemex.eventbasedplayer.state.PlayerScreenState
import com.talnemex.eventbasedplayer.state.PlayerState
import com.talnemex.eventbasedplayer.state.Size
import com.talnemex.eventbasedplayer.state.TrackItem
import com.talnemex.eventbasedplayer.state.TracksInfo
import com.talnemex.libmediaplayercommon.base.player.CallbackRegistration
import com.talnemex.libmediaplayercommon.base.player.MediaPlayerProxy
import com.talnemex.libmediaplayercommon.base.player.PlayerQOS
import com.talnemex.libmediaplayercommon.base.player.PlayerTrackInfo
import com.talnemex.libmediaplayercommon.base.player.utils.PlayerUtils
import kotlinx.coroutines.channels.broadcast
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import player.events.EventChannel
import player.scale.ScaleTypeController

class CoroutinePlayer(
    createMediaPlayer: () -> MediaPlayerProxy,
    reloadStreamAndPlay: () -> Unit,
    reloadStreamAndUpdateUrl: () -> Unit,
    doWhenCompleted: () -> Unit,
    surfaceListener: SurfaceCallback? = null
) : PlayerController2(createMediaPlayer, reloadStreamAndPlay, reloadStreamAndUpdateUrl, doWhenCompleted) {

    /**
     * Holds the chosen scale type: observe() feeds stateFlow, and resolveScale works out the
     * surface scale on each emission.
     */
    private val scaleCalculator = ScaleTypeController()
    /**
     * When the caller passes null, a default listener routes surface events to attachSurface,
     * publishSize and detachSurface on this controller.
     */
    var surfaceListener: SurfaceCallback =
        surfaceListener ?: object : SurfaceCallback {
            override fun onSurfaceChanged(surface: CallbackRegistration) {
                this@CoroutinePlayer.attachSurface(surface)
            }

            override fun onSizeChanged(size: Size) {
                this@CoroutinePlayer.publishSize(size)
            }

            override fun onSurfaceDestroyed() {
                this@CoroutinePlayer.detachSurface()
            }
        }

    private val trackList = EventChannel<List<PlayerTrackInfo>>(emptyList())

    /**
     * combine emits nothing until every source flow has produced a value, so each channel needs a
     * starting value.
     */
    private val isReady = EventChannel(Unit)
    private val position = EventChannel(0)
    private val duration = EventChannel(PlayerUtils.defaultDuration())
    private val isBuffering = EventChannel(false)
    private val trackName = EventChannel<String?>(null)
    private val keepScreenOn = EventChannel(false)
    private val playbackState = EventChannel(PlaybackStatus.IDLE)
    private val videoSize = EventChannel<Size>(Size(0, 0))
    private val surfaceSize = EventChannel<Size>(Size(0, 0))
    private val qos = EventChannel<PlayerQOS>(PlayerQOS())
    private val speed = EventChannel(0)
    private val seekCompleted = EventChannel(Unit)
    private val contentState = EventChannel<Content?>(null)

    /**
     * The flows below read these channels through the overrides, not the fields, so the override
     * that is chosen decides which channel feeds which flow.
     */
    override fun contentCallback(): EventChannel<Content?> =
        contentState

    override fun bufferingCallback(): EventChannel<Boolean> =
        isBuffering

    override fun keepScreenOnCallback(): EventChannel<Boolean> =
        keepScreenOn

    override fun readyCallback(): EventChannel<Unit> =
        isReady

    override fun qosCallback(): EventChannel<PlayerQOS> =
        qos

    override fun seekCompleteCallback(): EventChannel<Unit> =
        seekCompleted

    override fun bandwidthCallback(): EventChannel<Int> =
        speed

    /**
     * bandwidthLimitCallback returns the duration channel and bitrateCallback returns the position
     * channel; tracksInfoFlow reads them as savedTime and epgTime.
     */
    override fun bandwidthLimitCallback(): EventChannel<Int> =
        duration

    override fun bitrateCallback(): EventChannel<Int> =
        position

    override fun statusCallback(): EventChannel<PlaybackStatus> =
        playbackState

    override fun sizeCallback(): EventChannel<Size> =
        surfaceSize

    override fun trackNameCallback(): EventChannel<String?> =
        trackName

    override fun trackListCallback(): EventChannel<List<PlayerTrackInfo>> =
        trackList

    override fun videoSizeCallback(): EventChannel<Size> =
        videoSize

    /**
     * Recomputes whenever any of the four inputs emits. The seek and ready values are ignored and
     * only trigger a refresh, the position is read from getCurrentPosition() at that moment, and
     * the speed comes from the bandwidth channel.
     */
    val progressFlow: Flow<PlaybackState?> = combine(
        bandwidthCallback().asFlow(),
        seekCompleteCallback().asFlow(),
        readyCallback().asFlow(),
        // Ticks every 500 ms while playing so that the progress gets refreshed
        statusCallback().asFlow().flatMapLatest {
            // flatMapLatest cancels the inner flow on each status change, so the ticker stops once
            // status leaves PLAYING. For example, two seconds of playing give about four
            // recomputes, and distinctUntilChanged drops those equal to the previous state. Any
            // other status emits a single Unit.
            if (it == PlaybackStatus.PLAYING) ticker(500)
                .consumeAsFlow() else flowOf(Unit)
        }
    ) { speed, _, _, _ ->
        buildTimeState(getCurrentPosition(), speed)
    }.distinctUntilChanged()

    /**
     * Rebuilds TracksInfo whenever the track list or either of the other two channels emits; the
     * audio and subtitle languages both come from the same track list.
     */
    private val tracksInfoFlow = combine(
        trackListCallback().asFlow(),
        bandwidthLimitCallback().asFlow(),
        bitrateCallback().asFlow()
    ) { trackList, savedTime, epgTime ->
        TracksInfo(
            TrackItem.fromTrackInfos(trackList, savedTime, epgTime),
            PlayerLanguage.audioLanguages(trackList),
            PlayerLanguage.subtitleLanguages(trackList)
        )
    }

    /**
     * The ten-source combine passes an untyped args array in the order the sources are listed, so
     * reordering the sources means changing the index casts below.
     */
    val stateFlow: Flow<PlayerScreenState> = combine(
        statusCallback().asFlow(),
        videoSizeCallback().asFlow(),
        bufferingCallback().asFlow(),
        keepScreenOnCallback().asFlow(),
        trackNameCallback().asFlow(),
        tracksInfoFlow,
        progressFlow,
        scaleCalculator.observe(),
        sizeCallback().asFlow(),
        qosCallback().asFlow()
    ) { args ->
        val playbackStatus = args[0] as PlaybackStatus
        val videoSize = args[1] as Size
        val isBuffering = args[2] as Boolean
        // Index 3 is the keep-screen-on flow; its value is passed on as isReady in PlayerState.
        val isSeekInProgress = args[3] as Boolean
        val trackName = args[4] as String?
        val tracksInfo = args[5] as TracksInfo
        val progress = args[6] as PlaybackState?
        val scale = args[7] as PlayerScaleType
        val surfaceSize = args[8] as Size
        val qos = args[9] as PlayerQOS
        // ERROR maps to Stopped(true) and IDLE to Stopped(). PLAYING and PAUSED share the Playing
        // branch, and isPaused tells them apart.
        when (playbackStatus) {
            PlaybackStatus.ERROR -> PlayerScreenState.Stopped(true)
            PlaybackStatus.IDLE -> PlayerScreenState.Stopped()
            PlaybackStatus.LOADING -> PlayerScreenState.Loading
            // surfaceScale is recomputed on every emission from the current videoSize, surfaceSize
            // and chosen scale.
            PlaybackStatus.PLAYING, PlaybackStatus.PAUSED -> PlayerScreenState.Playing(
                state = PlayerState(
                    videoSize = videoSize,
                    scaleType = scale,
                    tracksInfo = tracksInfo,
                    isReady = isSeekInProgress,
                    progress = progress,
                    isPaused = playbackStatus == PlaybackStatus.PAUSED,
                    surfaceScale = scaleCalculator.resolveScale(
                        videoSize = videoSize,
                        surfaceSize = surfaceSize,
                        currentScale = scale
                    ),
                    isBuffering = isBuffering,
                    trackName = trackName,
                    qos = qos
                )
            )

        }
    }.distinctUntilChanged()

    /**
     * The getter builds a new filtered flow on each access.
     */
    val playbackStatusFlow: Flow<PlaybackStatus>
        get() = statusCallback().asFlow().distinctUntilChanged()

    /**
     * The new scale reaches stateFlow through scaleCalculator.observe().
     */
    fun setScaleType(scale: PlayerScaleType) = scaleCalculator.setScaleType(scale)
}
