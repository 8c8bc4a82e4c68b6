/*
 * Connects the app's playback controls to a Cast receiver and reports the receiver's state back as
 * flows. Attaching a view adopts the current Cast session and listens for session changes, and
 * each change moves the media status and progress callbacks onto the new session's remote media
 * client. Commands run on the main thread against that client and report results through conflated
 * channels, which feed progressFlow and statusFlow and then playerStateFlow. A cast started before
 * any client exists is marked pending and retried through play() once a client arrives during a
 * session.
 */
package com.talnemex.smartphone.features.chromecast

import android.os.Bundle
import app.navigation.PageRouter
import com.google.android.gms.cast.Cast
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.talnemex.analytics.AnalyticTypeMapper
import com.talnemex.app.AppConstants
import com.talnemex.eventbasedplayer.state.PlaybackState
import com.talnemex.eventbasedplayer.state.PlaybackStatus
import com.talnemex.libcommonutils.ThreadUtils
import com.talnemex.utils.CastHelper
import com.talnemex.utils.DebugLog
import com.talnemex.utils.Log
import com.talnemex.utils.MediaInfoFactory
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.StreamItem
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * play() calls loadStreamAndPlay whenever the receiver needs new media rather than a resume.
 */
class ChromecastPlayer(private val loadStreamAndPlay: () -> Unit) {
    /**
     * The local content; its id is compared with contentId to choose between reload and resume,
     * and castStreamAndPlay does nothing while it is null.
     */
    private var playableContent: PlayableContent? = null

    /**
     * Null when CastHelper returns no context, which turns the manager calls in onViewAttached and
     * onViewDetached into no-ops.
     */
    private val sessionManager by lazy {
        CastHelper.getCastContext()?.sessionManager
    }
    private val sessionListener = SessionListener()
    private var castSession: CastSession? = null
        set(value) {
            if (field !== value) {
                field?.removeCastListener(castCallback)
                field = value
                value?.addCastListener(castCallback)
                DebugLog.log(this, "update session", field != null)
            }
            remoteMediaClient = value?.remoteMediaClient
        }

    private var remoteMediaClient: RemoteMediaClient? = null
        set(value) {
            if (field !== value) {
                field?.removeProgressListener(progressAdapter)
                field?.unregisterCallback(mediaCallback)
                field = value
                field?.registerCallback(mediaCallback)
                field?.addProgressListener(progressAdapter, 500)
                DebugLog.log(this, "update client", field != null)

                updateMediaInfo()
                pushPlayerStatus()

                // playPending is set by castStreamAndPlay when no client existed, so the deferred
                // cast is replayed here.
                if (playPending && hasSession) {
                    play()
                }
                // Losing the client clears the loading flag, otherwise statusFlow would stay
                // LOADING after a load that can never finish.
                if (field == null) {
                    loadingChannel.offer(false)
                }
                pushPlayerStatus()
            }
        }
    /**
     * Content id of the receiver's current media; it keeps its last value when the client reports
     * no media info.
     */
    private var contentId: String? = null

    val hasSession get() = castSession != null

    private var playPending = false
    private val mediaCallback = RemoteMediaCallback()

    // Re-reads the remote media client from the current session
    private val castCallback = object : Cast.Listener() {
        override fun onApplicationStatusChanged() {
            super.onApplicationStatusChanged()
            remoteMediaClient = castSession?.remoteMediaClient
        }
    }

    /**
     * Starts with Unit so the combine below can emit as soon as the first progress pair arrives.
     */
    private val progressTrigger = ConflatedBroadcastChannel(Unit)
    private val progressChannel = Channel<Pair<Long, Long>>(1)
    val progressFlow: Flow<PlaybackState?> = progressChannel.receiveAsFlow()
        .combine(progressTrigger.asFlow()) { (position, duration), _ ->
            when (duration) {
                // Zero duration means no media is loaded, so no playback state is emitted.
                0L -> null
                // An unknown duration yields Unknown(0) instead of a position and length.
                MediaInfo.UNKNOWN_DURATION -> PlaybackState.Unknown(0)
                else -> PlaybackState.Vod(position.toInt(), duration.toInt(), 0)
            }
        }
    /**
     * True from the start of castStreamAndPlay until the load result arrives or the client is
     * lost.
     */
    private val loadingChannel = ConflatedBroadcastChannel(false)
    private val playerStatusChannel = ConflatedBroadcastChannel(MediaStatus.PLAYER_STATE_IDLE)
    val statusFlow: Flow<PlaybackStatus> = playerStatusChannel.asFlow()
        .combine(loadingChannel.asFlow()) { status, isLoading ->
            when {
                // Loading wins over the remote state, e.g. PAUSED while loading yields LOADING;
                // buffering counts as playing.
                isLoading -> PlaybackStatus.LOADING
                status == MediaStatus.PLAYER_STATE_PAUSED -> PlaybackStatus.PAUSED
                status == MediaStatus.PLAYER_STATE_PLAYING || status == MediaStatus.PLAYER_STATE_BUFFERING -> PlaybackStatus.PLAYING
                else -> PlaybackStatus.IDLE
            }
        }

    /**
     * The null start lets a state appear before any progress update, and remoteMediaClient and
     * playPending are read only when progress or status emits, not observed on their own.
     */
    val playerStateFlow: Flow<PlayerState> =
        progressFlow.onStart { emit(null) }.combine(statusFlow) { playbackState, playbackStatus ->
            when {
                // With no client the result is Idle whatever the flows say.
                remoteMediaClient == null -> null
                playbackStatus == PlaybackStatus.PAUSED || playbackStatus == PlaybackStatus.PLAYING -> PlayerState.Active.Playback(
                    playbackState,
                    playbackStatus == PlaybackStatus.PAUSED
                )
                playbackStatus == PlaybackStatus.LOADING -> PlayerState.Active.Buffering
                playPending -> PlayerState.Active.Buffering
                else -> PlayerState.Active.Loading
            } ?: PlayerState.Idle
        }


    private val progressListener: (Long, Long) -> Unit = { position, duration ->
        progressChannel.offer(position to duration)
    }

    /**
     * Kept as a field so the client setter can remove the same listener instance it added.
     */
    private val progressAdapter = RemoteMediaClient.ProgressListener { position, duration ->
        progressListener(position, duration)
    }

    /**
     * The current session is adopted before the listener is registered; pair each call with
     * onViewDetached.
     */
    fun onViewAttached() {
        ThreadUtils.runOnMain {
            Log.debugFor(this, "onViewAttached")

            castSession = sessionManager?.currentCastSession

            sessionManager?.addSessionManagerListener(sessionListener, CastSession::class.java)
        }
    }

    fun onViewDetached() {
        ThreadUtils.runOnMain {
            Log.debugFor(this, "onViewDetached")
            sessionManager?.removeSessionManagerListener(
                sessionListener,
                CastSession::class.java
            )
            // Clearing the session also clears the client, which removes its callbacks and resets
            // loading.
            castSession = null
        }
    }

    fun pause() {
        ThreadUtils.runOnMain {
            // Only a playing client is paused, and the status is pushed once the request
            // completes.
            if (remoteMediaClient?.isPlaying == true) {
                DebugLog.debug(this, "pause")
                playPending = false
                remoteMediaClient?.pause()?.setResultCallback {
                    pushPlayerStatus()
                }
            }
        }
    }

    /**
     * Picks reload or resume: a different content id, e.g. local "a" against remote "b", reloads;
     * with equal ids an idle receiver reloads, a paused one resumes, and playing, buffering or no
     * client do nothing.
     */
    fun play() {
        ThreadUtils.runOnMain {
            DebugLog.debug(this, "play")

            when {
                playableContent?.id != contentId -> {
                    loadStreamAndPlay()
                }
                else -> {
                    when (remoteMediaClient?.playerState) {
                        MediaStatus.PLAYER_STATE_IDLE -> loadStreamAndPlay()
                        MediaStatus.PLAYER_STATE_PAUSED -> resume()
                    }
                }
            }
        }
    }

    fun resume() {
        ThreadUtils.runOnMain {
            // Only a paused client is resumed.
            if (remoteMediaClient?.isPaused == true) {
                DebugLog.debug(this, "resume")
                playPending = false
                remoteMediaClient?.play()?.setResultCallback {
                    pushPlayerStatus()
                }
            }
        }
    }

    /**
     * Posts the seek to the main thread; the position is in milliseconds and
     * RESUME_STATE_UNCHANGED keeps the current play or pause state.
     */
    fun seek(position: Int) {
        ThreadUtils.runOnMainAsync {
            seekRemote(position)
        }
    }

    private fun seekRemote(position: Int) {
        remoteMediaClient?.seek(position.toLong(), RemoteMediaClient.RESUME_STATE_UNCHANGED)
            ?.setResultCallback {
                pushPlayerStatus()
            }
    }

    fun setPlayableContent(content: PlayableContent?) {
        playableContent = content
    }

    fun stop() {
        ThreadUtils.runOnMain {
            DebugLog.debug(this, "stop")
            playPending = false
            // An idle receiver is not sent a stop, but the status is pushed either way.
            remoteMediaClient?.takeIf {
                it.playerState != MediaStatus.PLAYER_STATE_IDLE
            }?.stop()
            pushPlayerStatus()
        }
    }

    private fun updateMediaInfo() {
        // With no media info the method returns and contentId keeps its previous value.
        val info = remoteMediaClient?.mediaInfo ?: return
        contentId = MediaInfoFactory.getContentId(info)
        DebugLog.log(this, "updateRemoteMediaInfo: ", contentId)
        contentId?.also { id ->

            if (id != playableContent?.id && remoteMediaClient?.playerState != MediaStatus.PLAYER_STATE_IDLE) {
                val identity = when (MediaInfoFactory.getContentType(info)) {
                    "movie" -> ContentIdentity.movie(id)
                    "channel" -> ContentIdentity.channel(id)
                    "event" -> ContentIdentity.event(id)
                    "episode" -> ContentIdentity.episode(id)
                    else -> null
                } ?: return
                val bundle = Bundle().apply {
                    putSerializable("item", identity)
                    putBoolean("minimized", true)
                }
                PageRouter.showPageInternal(
                    AppConstants.MAIN_PLAYER,
                    bundle = bundle,
                    resourceAnalyticsInfo = AnalyticTypeMapper.mapContentType(identity.type) to identity.id
                )
            }
        }
    }

    private fun pushPlayerStatus() {
        // A missing client is reported as idle.
        playerStatusChannel.offer(remoteMediaClient?.playerState ?: MediaStatus.PLAYER_STATE_IDLE)
    }

    /**
     * progress is the start position handed to setPlayPosition in milliseconds; without local
     * content or a media info built from it nothing happens and loading is untouched.
     */
    fun castStreamAndPlay(stream: StreamItem, progress: Int) {
        ThreadUtils.runOnMain {
            DebugLog.debug(this, "castStreamAndPlay")
            playableContent?.also {
                MediaInfoFactory.toMediaInfo(it, stream)?.also { mediaInfo ->
                    loadingChannel.offer(true)
                    if (remoteMediaClient != null) {
                        playPending = false
                        remoteMediaClient?.load(
                            mediaInfo,
                            MediaLoadOptions.Builder()
                                .setAutoplay(true)
                                .setPlayPosition(progress.toLong())
                                .build()
                        )
                            ?.setResultCallback {
                                loadingChannel.offer(false)
                                pushPlayerStatus()
                            }
                    } else {
                        // Without a client loading stays true and the load waits for the client
                        // setter to call play().
                        playPending = true
                    }
                }
            }
        }
    }

    /**
     * The session listener routes every change through the castSession setter so listeners and
     * client are rewired together.
     */
    private fun setSession(session: CastSession?) {
        castSession = session
    }

    /**
     * Starting, started, resuming and resumed adopt the session; failed starts and ended sessions
     * clear it, while a failed resume or a suspension leaves the current session in place.
     */
    private inner class SessionListener : SessionManagerListener<CastSession> {
        override fun onSessionStarted(session: CastSession, sessionId: String) {
            setSession(session)
        }

        override fun onSessionStartFailed(session: CastSession, error: Int) {
            setSession(null)
        }

        override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
            setSession(session)
        }

        override fun onSessionStarting(session: CastSession) {
            setSession(session)
        }

        override fun onSessionEnding(session: CastSession) {
            // Stops playback while the client is still reachable, before the session is cleared on
            // end.
            stop()
        }

        override fun onSessionResuming(session: CastSession, sessionId: String) {
            setSession(session)
        }

        override fun onSessionEnded(session: CastSession, error: Int) {
            setSession(null)
        }

        override fun onSessionResumeFailed(session: CastSession, error: Int) {

        }

        override fun onSessionSuspended(session: CastSession, error: Int) {

        }
    }

    /**
     * Metadata updates re-read the receiver's content id and status updates re-push the player
     * state; the other events are ignored.
     */
    private inner class RemoteMediaCallback : RemoteMediaClient.Callback() {
        override fun onAdBreakStatusUpdated() {

        }

        override fun onPreloadStatusUpdated() {

        }

        override fun onQueueStatusUpdated() {

        }

        override fun onSendingRemoteMediaRequest() {

        }

        override fun onMetadataUpdated() {
            updateMediaInfo()
        }

        override fun onStatusUpdated() {
            pushPlayerStatus()
        }
    }
}
