/*
 * Drives one media player proxy, or a DVB tuner when one is enabled and can tune, and publishes
 * every change through the abstract ValueConsumer callbacks a subclass supplies. load builds a
 * Content and passes it to startLoad, which releases any old player and then, on a background
 * thread, either tunes the DVB tuner or creates, configures and prepares a new player. Player
 * events return through eventListener into onPrepared, onInfo, onError, onSeekComplete and
 * onCompletion. Status, seek bookkeeping and the saved resume point are shared by all these paths,
 * and nothing starts until a surface is attached.
 */
package com.talnemex.eventbasedplayer

import android.graphics.PixelFormat
import android.media.AudioManager
import android.os.Build
import app.player.core.events.listener.PlaybackAdapter
import app.player.core.events.listener.PlaybackListener
import com.talnemex.eventbasedplayer.state.Bandwidth
import com.talnemex.eventbasedplayer.state.PlaybackState
import com.talnemex.eventbasedplayer.state.PlaybackStatus
import com.talnemex.eventbasedplayer.state.PlayerLanguage
import com.talnemex.eventbasedplayer.state.VideoSize
import com.talnemex.libcommonutils.ThreadUtils
import com.talnemex.libmediaplayercommon.base.player.DvbTuner
import com.talnemex.libmediaplayercommon.base.player.IMediaPlayer
import com.talnemex.libmediaplayercommon.base.player.MediaPlayerProxy
import com.talnemex.libmediaplayercommon.base.player.MediaSource
import com.talnemex.libmediaplayercommon.base.player.PlayerQOS
import com.talnemex.libmediaplayercommon.base.player.PlayerSurface
import com.talnemex.libmediaplayercommon.base.player.PlayerTrackInfo
import com.talnemex.libmediaplayercommon.base.player.SurfaceViewAdapter
import com.talnemex.libmediaplayercommon.base.player.utils.PlayerSettings
import com.talnemex.libmediaplayercommon.base.player.utils.SurfaceUtils
import com.talnemex.utils.DebugLog
import com.talnemex.utils.Log
import com.talnemex.utils.lifecycle.ActivityHolder
import kotlin.math.abs

abstract class PlayerController2(
    private val createMediaPlayer: () -> MediaPlayerProxy,
    private val reloadStreamAndPlay: () -> Unit,
    private val reloadStreamAndUpdateUrl: () -> Unit,
    private val doWhenCompleted: () -> Unit
) {
    /**
     * Assigned only at the end of startPlayerPlayback and cleared by releasePlayerInternal, so it
     * is null while loading, after a stop and during DVB playback.
     */
    var mediaPlayer: MediaPlayerProxy? = null
        private set
    /**
     * The item being loaded or played; onStatusChanged clears it on reset, completion, error and
     * player-side reset, after which play and attachSurface have nothing to restart.
     */
    private var content: Content? = null
    private var surface: PlayerSurface? = null
    /**
     * Set true only by a successful DVB tune; clearScreenKeep uses it to decide whether the tuner
     * must be stopped.
     */
    private var keepScreenOn = false

    private var status: PlaybackStatus = PlaybackStatus.IDLE
    /**
     * True from an issued seekAsync until onSeekComplete finds no queued target; while set, new
     * seeks only overwrite pendingSeekPosition, so just the latest is kept.
     */
    private var seekPending = false
    private var pendingSeekPosition: Int? = null
    /**
     * Target of the last issued seek, reported by getCurrentPosition in place of the player
     * position until a resume clears it, or a seek completion while not paused.
     */
    private var seekPosition: Int? = null
    /**
     * A play asked for while a seek was pending; onSeekComplete resumes it once the queue is
     * drained, and pause, a new seek or a release cancels it.
     */
    private var deferredPlay = false
    /**
     * Lets the reload-failure path in startPlayerPlayback recurse at most once.
     */
    private var reloadRetried = false
    // Counts the releases asked for by reset and detachSurface; a player still being created on the
    // background thread when one comes is released instead of kept.
    private var releaseRequests = 0

    /**
     * Resume point captured when a player with content is released; load applies it only for a
     * resumed load of the same uri, and completion clears both.
     */
    private var savedPosition: Int? = null
    private var savedUri: String? = null

    /**
     * Forwards each QoS report whole, and its bitrate to the bandwidth callback.
     */
    private val qosListener = PlayerQOS.QosListener {
        qosCallback().accept(it)
        bandwidthCallback().accept(it.bitrate)
    }

    /**
     * One listener added to every created player, routing its events into the handlers below.
     */
    private val eventListener = object : PlaybackAdapter() {
        override fun onPrepared() = this@PlayerController2.onPrepared()
        // A reset reported by the player clears the content and publishes IDLE but keeps the
        // player reference.
        override fun onReset() {
            super.onReset()
            onStatusChanged(PlaybackStatus.IDLE)
        }

        override fun onVideoSizeChanged(width: Int, height: Int) =
            onSizeChanged(width, height)

        override fun onCompletion() {
            this@PlayerController2.onCompletion()
        }

        override fun onInfo(what: Int, extra: Int) = this@PlayerController2.onInfo(what, extra)
        override fun onError(what: Int, extra: Int) {
            this@PlayerController2.onError(what, extra)
        }

        override fun onSeekComplete() = this@PlayerController2.onSeekComplete()
    }

    /**
     * Relies entirely on the tuner listener interface's default members.
     */
    private val dvbListener = object : DvbTuner.Listener {}

    private fun onSizeChanged(width: Int, height: Int) {
        videoSizeCallback().accept(VideoSize(width, height))
    }

    /**
     * Dropping the saved position and uri here means no later load resumes from the finished item;
     * the host callback decides what follows.
     */
    private fun onCompletion() {
        stopWithStatus(PlaybackStatus.IDLE)
        savedPosition = null
        savedUri = null
        doWhenCompleted()
    }

    /**
     * Code -3401 hands recovery to the reloadStreamAndPlay callback and keeps the current player;
     * any other code releases it and ends in ERROR.
     */
    private fun onError(what: Int, extra: Int) {
        DebugLog.d(this, "onError $what $extra")
        if (what == -3401) {
            reloadStreamAndPlay()
        } else {
            stopWithStatus(PlaybackStatus.ERROR)
        }
    }

    // Player-specific info codes
    private fun onInfo(what: Int, extra: Int) {
        DebugLog.d(this, "onInfo $what $extra")
        // For -1105 an extra of zero or more passes true to the buffering callback and a negative
        // one false.
        when (what) {
            -1107 -> bandwidthCallback().accept(extra)
            -1101 -> bitrateCallback().accept(extra)
            -1105 -> bufferingCallback().accept(extra >= 0)
            -1202 -> setStatus(PlaybackStatus.PLAYING)
            -1400 -> reloadStreamAndUpdateUrl()
        }
    }

    /**
     * With autoplay the player is resumed and the status stays as it was, LOADING after a normal
     * load, until info -1202 sets PLAYING; without autoplay it becomes PAUSED. Default languages
     * are applied and tracks published in both cases.
     */
    private fun onPrepared() {
        readyCallback().accept(Unit)

        val autostart = content?.autoplay ?: false
        if (autostart) {
            seekPosition = null
            mediaPlayer?.resumeAsync()
        } else {
            setStatus(PlaybackStatus.PAUSED)
        }
        mediaPlayer?.onHeaderAdded(PlayerSettings.defaultAudioLanguage(), PlayerSettings.defaultSubtitleLanguage())
        updateTrackList()
    }

    /**
     * Shared end of stop, completion, error and player-side reset; with DVB enabled the surface
     * also recreates itself for the current activity.
     */
    private fun onStatusChanged(newStatus: PlaybackStatus) {
        content = null
        setStatus(newStatus)
        val dvbTuner = DvbTuner.get()
        if (dvbTuner.isEnabled()) {
            surface?.recreateSurface(ActivityHolder.currentActivity())
        }
    }

    /**
     * Drains queued seeks one at a time: if seekTo(20) and seekTo(30) arrive while seeking to 10,
     * completion issues 30 and seekPending stays true; the next completion clears it, then resumes
     * a deferred play or reports completion, keeping the target while paused so it is still
     * reported.
     */
    private fun onSeekComplete() {
        mediaPlayer?.let { player ->
            pendingSeekPosition?.let {
                applySeek(player, it)
            } ?: run {
                seekPending = false
                if (deferredPlay) {
                    tryResume()
                } else {
                    if (status != PlaybackStatus.PAUSED) {
                        seekPosition = null
                    }
                    seekCompleteCallback().accept(Unit)
                }
            }
        }
    }

    private fun setStatus(newStatus: PlaybackStatus) {
        status = newStatus
        statusCallback().accept(status)
    }

    private fun updateTrackList() {
        trackListCallback().accept(mediaPlayer?.trackInfo.orEmpty().toList())
    }

    /**
     * Drops the controller's reference and listeners without releasing the proxy itself. The
     * position is read first and saved only with content set and a position of zero or more, e.g.
     * 42000 on uri u saves 42000 and u; the callbacks are then reset to an empty, zero-sized
     * state.
     */
    private fun releasePlayerInternal(releaseSurface: Boolean = true) {
        val player = mediaPlayer ?: return
        DebugLog.d(this, "releasePlayerInternal: releasing player")
        val pos = player.currentPosition
        if (content != null && pos >= 0) {
            savedPosition = pos
            savedUri = content?.source?.uri
        } else {
            savedPosition = null
            savedUri = null
        }
        if (releaseSurface) {
            SurfaceUtils.releaseSurface(player)
        }
        pendingSeekPosition = null
        deferredPlay = false
        detachPlayerListeners()
        mediaPlayer = null
        updateTrackList()
        bandwidthCallback().accept(0)
        seekPending = false
        bufferingCallback().accept(false)
        trackNameCallback().accept(null)
        onSizeChanged(0, 0)
    }

    /**
     * True when the play was handled, either deferred behind a pending seek or resumed on an
     * existing player; false only with no player, which makes play start a fresh load.
     */
    private fun tryResume(): Boolean =
        if (seekPending) {
            deferredPlay = true
            true
        } else {
            seekPosition = null
            mediaPlayer?.let {
                it.resumeAsync()
                setStatus(PlaybackStatus.PLAYING)
            } != null
        }

    /**
     * The target becomes the reported position before the async seek runs; clearing
     * pendingSeekPosition marks the queue as drained.
     */
    private fun applySeek(player: MediaPlayerProxy, position: Int) {
        seekPosition = position
        player.seekAsync(position)
        pendingSeekPosition = null
    }

    private fun setKeepScreenOn(keep: Boolean) {
        keepScreenOn = keep
        keepScreenOnCallback().accept(keep)
    }

    /**
     * False, so normal playback follows, when DVB is disabled or when the content has no DVB
     * position, the tuner is already connected or it cannot tune the position; those three cases
     * release the tuner first. On success no media player is created and status goes straight to
     * PLAYING.
     */
    private fun tryStartDvb(content: Content, adapter: PlayerSurface): Boolean {
        if (!DvbTuner.get().isEnabled()) {
            return false
        }
        val position = content.dvbPosition
        if (position != null) {
            DvbTuner.get().addListener(dvbListener)
        }

        return if (position == null || DvbTuner.get().isConnected() || !DvbTuner.get().canTune(position)) {
            DvbTuner.get().release()
            false
        } else {
            // Surface format depends on the platform version
            when (adapter) {
                is SurfaceViewAdapter -> when {
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP -> adapter.holder.setFormat(258)
                    Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N-> adapter.holder.setFormat(
                        PixelFormat.RGBA_8888
                    )
                }
            }
            setKeepScreenOn(true)
            DvbTuner.get().tune(position)
            setStatus(PlaybackStatus.PLAYING)
            true
        }
    }

    /**
     * A load while another is LOADING is ignored, even for different content. The old player is
     * released on the calling thread, and the release count is read before the background work so
     * a later reset or detach can be noticed.
     */
    private fun startLoad(newContent: Content) {
        if (status == PlaybackStatus.LOADING) {
            return
        }
        setStatus(PlaybackStatus.LOADING)

        releasePlayerInternal()
        clearScreenKeep()

        val releasesAtLoad = releaseRequests
        ThreadUtils.runOnBackground {
            surface?.let { adapter ->
                if (!tryStartDvb(newContent, adapter)) {
                    startPlayerPlayback(newContent, adapter, releasesAtLoad)
                }
            }
        }
    }

    /**
     * The path depends on the player the factory returns: an unprepared one gets the content
     * listeners, source and asynchronous prepare; a completed one only triggers doWhenCompleted;
     * any other is reloaded, resumed if not playing and published as PLAYING with its tracks.
     */
    private fun startPlayerPlayback(content: Content, adapter: PlayerSurface, releasesAtLoad: Int) {
        createMediaPlayer().also {
            it.setScreenOnWhilePlaying(true)
            adapter.attachPlayer(it)

            DebugLog.e(this, "player prepared=", it.isPrepared, ", status = ", status)
            it.setOnTimedTextListener { player, timedText ->
                onTimedText(player, timedText)
            }
            it.addEventListener(eventListener)
            if (!it.isPrepared) {
                content.eventsListeners.forEach { listener ->
                    it.addEventListener(listener)
                }
                SurfaceUtils.configureSurface(it)
                it.setAudioStreamType(AudioManager.STREAM_MUSIC)
                val source = content.source
                it.setMediaSource(source)
                try {
                    it.prepareAsync()
                    it.onSeekRangeChanged(PlayerSettings.minBufferSize(), PlayerSettings.maxBufferSize())
                } catch (ex: Throwable) {
                    Log.error("startPlayerPlayback $ex")
                    it.removeEventListener(eventListener)
                    SurfaceUtils.releaseSurface(it)
                    setStatus(PlaybackStatus.ERROR)
                    return
                }
            } else if (it.isCompleted) {
                doWhenCompleted()
            } else {
                try {
                    it.reload()
                } catch (ex: Throwable) {
                    Log.error("startPlayerPlayback $ex")
                    SurfaceUtils.releaseSurface(it)
                    it.removeEventListener(eventListener)
                    if (reloadRetried) {
                        reloadRetried = false
                        setStatus(PlaybackStatus.ERROR)
                        return
                    }
                    // Reload failed: the surface is released and setup retried once on the same player.
                    reloadRetried = true
                    startPlayerPlayback(content, adapter, releasesAtLoad)
                    reloadRetried = false
                    return
                }

                if (!it.isPlaying) {
                    it.resumeAsync()
                }

                setStatus(PlaybackStatus.PLAYING)
                val trackInfo = it.trackInfo
                trackListCallback().accept(trackInfo.orEmpty().toList())
                // The bitrate comes from the first video track that is in playback and not the
                // auto entry.
                val videoTrack = trackInfo?.find { it.isVideoTrack && it.isPlayback && !it.isAuto }
                videoTrack?.let { bitrateCallback().accept(it.bitrate) }
            }
            it.addQosListener(qosListener)
            // Assigned last, after the listeners and source are in place, unless a release was asked
            // for meanwhile: then it found no player, and this one is released here.
            val overtaken = synchronized(this) {
                if (releaseRequests == releasesAtLoad) mediaPlayer = it
                releaseRequests != releasesAtLoad
            }
            if (overtaken) {
                it.removeQosListener(qosListener)
                it.setOnTimedTextListener(null)
                it.removeEventListener(eventListener)
                SurfaceUtils.releaseSurface(it)
            }
        }
    }

    /**
     * Release must come before onStatusChanged, since it saves the resume point only while content
     * is still set.
     */
    private fun stopWithStatus(newStatus: PlaybackStatus) {
        releasePlayerInternal()
        clearScreenKeep()
        onStatusChanged(newStatus)
    }

    /**
     * Only a DVB tune sets keepScreenOn, so plain player playback never stops the tuner here.
     */
    private fun clearScreenKeep() {
        if (keepScreenOn) {
            DvbTuner.get().stop()
            setKeepScreenOn(false)
        }
    }

    /**
     * Leaves the player reference in place; releasePlayerInternal clears it right after calling
     * this.
     */
    fun detachPlayerListeners() {
        mediaPlayer?.apply {
            removeQosListener(qosListener)
            setOnTimedTextListener(null)
            removeEventListener(eventListener)
        }
    }

    private fun onTimedText(player: IMediaPlayer?, text: String?) {
        trackNameCallback().accept(text)
    }

    /**
     * Falls back to und when there is no player or no timed-text track with that name.
     */
    private fun getTrackLanguage(trackName: String): String =
        mediaPlayer?.trackInfo?.find { it.isTimedTextTrack && it.name == trackName }?.language
            ?: "und"

    /**
     * The saved position becomes the source's starting index only for a resumed load of the same
     * uri; e.g. released at 42000 on uri u, load with u and resumePlayback true sets sourceIndex
     * 42000. The saved values are not cleared here.
     */
    fun load(source: MediaSource, dvbPosition: Int?, autoplay: Boolean, resumePlayback: Boolean, eventsListeners: List<PlaybackListener>) {
        val position = savedPosition
        if (position != null) {
            if (resumePlayback && savedUri == source.uri) {
                source.sourceIndex = position
            }
        }
        val newContent = Content(source, dvbPosition, autoplay, eventsListeners)
        startLoad(newContent)
        content = newContent
        contentCallback().accept(newContent)
    }

    /**
     * Restarts the current content on the new surface unless the player's type is 10, whose
     * running player is kept.
     */
    fun attachSurface(surface: PlayerSurface) {
        // A load made while no surface was attached started nothing, so it is no longer loading.
        if (this.surface == null && status == PlaybackStatus.LOADING) setStatus(PlaybackStatus.IDLE)
        this.surface = surface
        if (mediaPlayer?.playerType != 10) {
            content?.let { startLoad(it) }
        }
    }

    /**
     * Type 10 players survive detachment; for any other the release counter is bumped before
     * releasing, so a player still being built in the background is discarded.
     */
    fun detachSurface() {
        surface = null
        val mediaType = mediaPlayer?.playerType
        if (mediaType != 10) {
            synchronized(this) { releaseRequests++ }
            releasePlayerInternal()
            publishSize(VideoSize(0, 0))
        }
    }

    fun publishSize(size: VideoSize) {
        sizeCallback().accept(size)
    }

    /**
     * Without a player it does nothing, leaving the status untouched.
     */
    fun pause() {
        ThreadUtils.runOnMainThread {
            DebugLog.d(this, "pause")
            mediaPlayer?.let { player ->
                deferredPlay = false
                player.pauseAsync()
                setStatus(PlaybackStatus.PAUSED)
            }
        }
    }

    fun play() {
        ThreadUtils.runOnMainThread {
            DebugLog.d(this, "play")
            if (!tryResume()) {
                content?.let { startLoad(it) }
            }
        }
    }

    /**
     * Bumping the counter first makes a player creation in flight discard its player instead of
     * assigning it.
     */
    fun reset() {
        ThreadUtils.runOnMainThread {
            synchronized(this) { releaseRequests++ }
            stopWithStatus(PlaybackStatus.IDLE)
        }
    }

    /**
     * Hands the live player to the caller with its surface kept, after detaching listeners and
     * publishing IDLE; returns null and changes nothing when there is no player.
     */
    fun releasePlayer(): MediaPlayerProxy? {
        return mediaPlayer?.also {
            setStatus(PlaybackStatus.IDLE)
            releasePlayerInternal(releaseSurface = false)
            publishSize(VideoSize(0, 0))
        }
    }

    /**
     * seekCompleteCallback fires on every call, before the seek has completed; without a player
     * and with no pending seek no seek is issued.
     */
    fun seekTo(position: Int) {
        ThreadUtils.runOnMainThread {
            if (seekPending) {
                pendingSeekPosition = position
            } else {
                deferredPlay = false
                mediaPlayer?.let {
                    seekPending = true
                    applySeek(it, position)
                }
            }
            seekCompleteCallback().accept(Unit)
        }
    }

    /**
     * Precedence: queued target, then last issued target, then the player's position, then -1 when
     * there is no player.
     */
    protected fun getCurrentPosition(): Int =
        pendingSeekPosition ?: seekPosition ?: mediaPlayer?.currentPosition ?: -1


    /**
     * Stored in PlayerSettings for later players and passed to the current one as the first
     * argument of onSeekRangeChanged, where prepare passed the minimum buffer size.
     */
    fun setBandwidthLimit(bandwidth: Bandwidth) {
        PlayerSettings.setBandwidthLimit(bandwidth.value)
        mediaPlayer?.onSeekRangeChanged(bandwidth.value, PlayerSettings.maxBufferSize())
        bandwidthLimitCallback().accept(bandwidth.value)
    }

    fun selectLanguage(language: PlayerLanguage) {
        when (language.type) {
            // Choosing audio also sets the subtitle language to that of the timed-text track named
            // like the choice, or und.
            PlayerLanguage.Type.AUDIO -> {
                PlayerSettings.setAudioLanguage(language.code)
                val subtitleLanguage = getTrackLanguage(language.name)
                PlayerSettings.setSubtitleLanguage(subtitleLanguage)
                mediaPlayer?.onHeaderAdded(language.code, subtitleLanguage)
                updateTrackList()
            }
            PlayerLanguage.Type.SUBTITLES -> {
                PlayerSettings.setSubtitleLanguage(language.code)
                mediaPlayer?.onHeaderAdded(PlayerSettings.defaultAudioLanguage(), language.code)
                updateTrackList()
            }
            else -> Unit
        }
    }

    fun setVolume(volume: Float) {
        ThreadUtils.runOnMainThread {
            mediaPlayer?.setVolume(volume, volume)
        }
    }

    fun setUri(uri: String) {
        ThreadUtils.runOnMainThread {
            mediaPlayer?.setDataSourceUrl(uri)
        }
    }

    /**
     * Duration 0, also when there is no player, gives null and exactly -1 gives Live; other
     * negatives give Timeshift with magnitudes, e.g. timeMin -300 and duration -3600 give
     * Timeshift(300, 3600, timeSec), and positives give Vod.
     */
    protected fun buildTimeState(timeMin: Int, timeSec: Int) =
        when (val duration = mediaPlayer?.duration ?: 0) {
            0 -> null
            -1 -> PlaybackState.Live(timeSec)
            else -> when {
                duration < 0 -> PlaybackState.Timeshift(abs(timeMin), abs(duration), timeSec)
                else -> PlaybackState.Vod(timeMin, duration, timeSec)
            }
        }

    /**
     * Each call site fetches its consumer anew instead of caching it.
     */
    protected abstract fun sizeCallback(): ValueConsumer<VideoSize>
    protected abstract fun bitrateCallback(): ValueConsumer<Int>
    protected abstract fun bandwidthCallback(): ValueConsumer<Int>
    protected abstract fun contentCallback(): ValueConsumer<Content?>
    protected abstract fun bufferingCallback(): ValueConsumer<Boolean>
    protected abstract fun keepScreenOnCallback(): ValueConsumer<Boolean>
    protected abstract fun readyCallback(): ValueConsumer<Unit>
    protected abstract fun qosCallback(): ValueConsumer<PlayerQOS>
    protected abstract fun seekCompleteCallback(): ValueConsumer<Unit>
    protected abstract fun bandwidthLimitCallback(): ValueConsumer<Int>
    protected abstract fun statusCallback(): ValueConsumer<PlaybackStatus>
    protected abstract fun trackListCallback(): ValueConsumer<List<PlayerTrackInfo>>
    protected abstract fun trackNameCallback(): ValueConsumer<String?>
    protected abstract fun videoSizeCallback(): ValueConsumer<VideoSize>

    /**
     * One load request, kept so play and attachSurface can start it again.
     */
    protected data class Content(val source: MediaSource, val dvbPosition: Int?, val autoplay: Boolean, val eventsListeners: List<PlaybackListener>)

    companion object
}
