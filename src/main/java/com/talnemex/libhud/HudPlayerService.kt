/*
 * Runs a floating HUD video player as a bound and started Android service. A client binds through
 * HudBinder, optionally sets a HudListener, and calls showContent with a HudContext. That opens
 * the HudView, reuses the context's player or creates a new one, wires the player listeners, and
 * sets up a media session and a foreground notification with play/pause and close actions. Player
 * callbacks, notification intents and media-session requests all feed back into the shared state
 * (hudOpened, firstFrameRendered, buffering, trackInfos, artwork). closeHud tears down that state
 * and decides whether the player is released or kept in the context for the next opening.
 */
package com.talnemex.libhud

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.support.v4.media.session.MediaSessionCompat
import android.view.View
import androidx.media.session.MediaButtonReceiver
import app.player.PlayerFactory
import app.core.player.playback.events.PlaybackCallback
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.talnemex.libapplication.BaseApplication
import com.talnemex.libcommonutils.AnalyticsHelper
import com.talnemex.libcommonutils.KeyboardVisibility
import com.talnemex.libcommonutils.ThreadUtils
import com.talnemex.libmediaplayercommon.base.player.IMediaPlayer
import com.talnemex.libmediaplayercommon.base.player.MediaPlayerProxy
import com.talnemex.libmediaplayercommon.base.player.PlayerTrackInfo
import com.talnemex.libmediaplayercommon.base.player.StreamSource
import com.talnemex.libmediaplayercommon.base.player.SurfaceViewAdapter
import com.talnemex.libmediaplayercommon.base.player.utils.PlayerSettings
import com.talnemex.libmediaplayercommon.base.player.utils.SurfaceUtils
import com.talnemex.utils.DebugLog
import com.talnemex.utils.Log
import rx.Subscription

class HudPlayerService : Service() {
    private val binder = HudBinder()

    /**
     * Supplies the stream, metadata and return intent, and carries a player that can be reused
     * across openings. It is set to null at the end of closeHud when the view was open, so
     * showNotification skips later calls unless they are forced.
     */
    private var hudContext: HudContext? = null
    /**
     * Stops openHudView from running twice, and gates the player callbacks (info, prepared,
     * buffering, artwork) through isViewOpen.
     */
    private var hudOpened = false
    private var mediaSession: MediaSessionWrapper? = null
    private var player: MediaPlayerProxy? = null
    private var hudView: HudView? = null
    private var listener: HudListener? = null
    /**
     * Becomes true on the first-frame info event, when a paused player is reused, or when an audio
     * track is selected. finishHud forces a player release only while this is still false.
     */
    private var firstFrameRendered = false
    /**
     * Set to true by the first info event handled while the view is open, and never cleared in
     * this class. From then on, the buffering-percentage listener no longer toggles the loading
     * indicator.
     */
    private var buffering = false
    /**
     * Cached from player.trackInfo by loadTrackInfos, and filled lazily when a bitrate-change
     * event arrives.
     */
    private var trackInfos: Array<PlayerTrackInfo>? = null

    /**
     * Starts as the decoded notification icon in openHudView and is replaced by the Glide-loaded
     * bitmap. It is used as the notification large icon and as media-session artwork.
     */
    private var artwork: Bitmap? = null

    private var keyboardSubscription: Subscription? = null

    /**
     * Set when the view opens. closeHud reports the elapsed time, in whole seconds, as an
     * analytics timing.
     */
    private var startTime: Long = 0

    /**
     * Any exception from the player yields 0, the same result as having no player. Because
     * hasDuration builds on this, a failing player counts as having no duration.
     */
    fun getPlayerDuration(): Int = try {
        player?.duration ?: 0
    } catch (ane: Throwable) {
        0
    }

    fun isViewOpen() = hudOpened

    /**
     * Also requires isPrepared, so a player that is still preparing reports false.
     */
    fun isPlaying() = player?.let { it.isPrepared && it.isPlaying() } ?: false

    /**
     * Returns false when there is no context, as well as when the context reports itself hidden.
     */
    fun isHudVisible() = hudContext?.isHidden() == false

    fun hasDuration() = getPlayerDuration() > 0

    /**
     * Hands bound clients the service instance itself, so callers invoke its public methods
     * directly.
     */
    inner class HudBinder : Binder() {
        val service
            get() = this@HudPlayerService
    }

    override fun onBind(intent: Intent): IBinder {
        Log.debugFor(this, "onBind")
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        hudOpened = false
    }

    override fun onDestroy() {
        Log.debugFor(this, "onDestroy")
        listener = null
        close()
    }

    /**
     * Handles ordinary starts and notification action intents alike. The notification is posted
     * first with forceShow, so startForeground runs on every start command even without a context.
     * Media-button intents go to the session when one exists.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.debugFor(this, "onStartCommand called with intent $intent,mediaSessionWrapper is $mediaSession")
        showNotification(isPlaying(), true)
        mediaSession?.let { MediaButtonReceiver.handleIntent(it.mediaSession, intent) }
        when {
            intent?.action == ACTION_CLOSE -> close()
            // A single action serves both the play and the pause button, so it toggles according
            // to the player's current state.
            intent?.action == ACTION_PAUSE -> when {
                player?.isPlaying == true -> pause()
                else -> play()
            }
        }
        return START_STICKY
    }

    /**
     * onHudOpened is called at the end of openHudView. onHudClosed is called from closeHud with
     * the context before that context is cleared.
     */
    interface HudListener {
        fun onHudOpened()

        fun onHudClosed(hudContext: HudContext?)

        fun onHudDismissed()
    }

    /**
     * The context must be stored before openHudView, because view creation, player setup and the
     * notification all read it. When the view is already open, only the context is replaced.
     */
    fun showContent(hudContext: HudContext) {
        this.hudContext = hudContext
        openHudView()
    }

    fun refreshView() {
        hudView?.show()
    }

    /**
     * Starts the return intent. If no frame was rendered, the player is released. Otherwise,
     * releasePlayer keeps it when prepare succeeds and more than one player is allowed.
     */
    fun finishHud() {
        closeHud(true, !firstFrameRendered, true)
    }

    /**
     * By default the player is always released and the foreground notification removed, without
     * starting the return intent.
     */
    fun close(forceRelease: Boolean = true) {
        closeHud(false, forceRelease, true)
    }

    fun setHudListener(hudListener: HudListener) {
        this@HudPlayerService.listener = hudListener
    }

    /**
     * A prepared player is reloaded and its tracks re-read. An unprepared one gets its source from
     * the context and prepares asynchronously, and onPrepared later resumes it. Without a context,
     * an unprepared player is left untouched. Exceptions are printed and swallowed.
     */
    fun startPlayback(surfaceAdapter: SurfaceViewAdapter?) {
        player?.let {
            try {
                surfaceAdapter?.attachPlayer(it)
                if (it.isPrepared) {
                    it.reload()
                    loadTrackInfos()
                } else {
                    hudContext?.run {
                        it.setMediaSource(getStreamSource())
                        it.prepareAsync()
                        it.onSeekRangeChanged(PlayerSettings.seekRangeStart(), PlayerSettings.seekRangeEnd())
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Forwarded only while playing. closeHud later sends 0, 0 through the same call.
     */
    fun setDisplaySize(width: Int, height: Int) {
        if (isPlaying())
            player?.onBufferUpdate(width, height)
    }

    /**
     * A completed player is rebuilt through restartPlayer instead of being paused. Pressing either
     * play or pause after completion therefore replays from a fresh open.
     */
    fun pause() {
        when {
            player?.isCompleted == true -> restartPlayer()
            else -> player?.pauseAsync()
        }
    }

    fun play() {
        when {
            player?.isCompleted == true -> restartPlayer()
            else -> player?.resumeAsync()
        }
    }

    /**
     * Order matters: view, notification channel, keyboard observer, player, notification, artwork
     * load, then listener. If view creation fails while the HUD is hidden, the error is swallowed
     * and setup continues without assigning hudView. While the HUD is visible, the error is
     * rethrown.
     */
    private fun openHudView() {
        Log.info("hud_channel", "[np] open HUD view")
        if (hudOpened) return
        try {
            HudView(this, applicationContext, hudContext?.isPlayable == true).apply {
                visibility = if (isHudVisible()) View.VISIBLE else View.INVISIBLE
                hideLoading()
                hideImage()
                setTitle(null)
                setControlsVisible(false)
            }.let { hudView = it }
        } catch (th: Throwable) {
            if (isHudVisible()) {
                Log.errorWithTag("hud_channel", th)
                throw th
            }
        }

        // Set before createPlayer so that callbacks fired during player setup pass the isViewOpen
        // checks.
        hudOpened = true
        // On Android O and later, the channel must exist before startForeground posts to it.
        // Re-creating an existing channel ID on each open does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channel = NotificationChannel(
                HUD_NOTIFICATION_CHANNEL_ID,
                "hud channel",
                NotificationManager.IMPORTANCE_LOW
            )
            manager.createNotificationChannel(channel)
        }
        // Moves the view to the bottom while the keyboard is shown. The subscription is cancelled
        // in closeHud.
        keyboardSubscription = KeyboardVisibility.observeKeyboardVisibility()
            .subscribe {
                Log.info("hud_channel", "onKeyboardVisibilityChanged to $it")
                hudView?.setAtBottom(it)
            }
        createPlayer()
        startTime = System.currentTimeMillis()
        artwork = BitmapFactory.decodeResource(resources, R.drawable.ic_playing_notification)
        showNotification(isPlaying())
        // The value of getTitle is passed to Glide as the image source. The bitmap arrives
        // asynchronously in artworkTarget.
        hudContext?.getTitle()?.let {
            Glide.with(BaseApplication.instance)
                .asBitmap()
                .load(it)
                .into(artworkTarget)
        }
        hudView?.updateLayout()
        listener?.onHudOpened()
    }

    /**
     * Stores the current position in the context through setStreamType, using -1 when there is no
     * duration. The player is then released if forced or if re-preparing throws. For example, with
     * forceRelease false and a successful prepare, the player survives and is stored back in the
     * context for reuse.
     */
    private fun releasePlayer(forceRelease: Boolean) {
        if (player == null) return
        try {
            hudContext?.setStreamType(if (hasDuration()) getCurrentPosition() else -1)
        } catch (e: Throwable) {
            //ignore
        }

        val release = forceRelease || try {
            player?.prepare()
            false
        } catch (ane: Throwable) {
            Log.warn("hud_channel", "[np] onSurfaceChangePrepare error: $ane")
            true
        }

        // The session is dropped in every case, because initPlayer builds a new wrapper on the
        // next open.
        mediaSession?.release()
        mediaSession = null

        // Listeners are detached before any release, so a player kept in the context no longer
        // calls back into this service.
        detachPlayerListeners()
        if (release) {
            SurfaceUtils.release(player)
            player = null
        }
        // Stores the kept player, or null after a release, so createPlayer knows whether a player
        // can be reused.
        hudContext?.let { it.setPlayer(player) }
    }

    private fun detachPlayerListeners() {
        player?.run {
            setOnVideoSizeChangedListener(null)
            setOnPreparedListener(null)
            setOnBufferingUpdateListener(null)
            setOnInfoListener(null)
            setOnTimedTextListener(null)
            removeEventListener(hudCallback)
        }
    }

    /**
     * closeHud clears hudContext, so it is saved and restored around the call. onRestart runs in
     * between, letting a caller change the context before reopening. The foreground notification
     * stays up. If reopening throws, the HUD is closed again.
     */
    private fun restartPlayer(onRestart: (() -> Unit)? = null) {
        DebugLog.debug(this, "restarting hud player")
        val context = hudContext
        closeHud(false, true, false)
        hudContext = context

        onRestart?.invoke()

        try {
            openHudView()
        } catch (th: Throwable) {
            closeHud(false, true, false)
        }
    }

    /**
     * Each listener is kept as a field so the same instance is attached and later detached.
     */
    private val preparedListener = IMediaPlayer.OnPreparedListener { onPrepared() }
    private val completionListener = IMediaPlayer.OnCompletionListener { onCompleted() }
    private val subtitleListener = IMediaPlayer.OnTimedTextListener { _, subtitle ->
        setSubtitle(subtitle)
    }

    private val videoSizeListener = IMediaPlayer.OnVideoSizeChangedListener { _, width, height ->
        onVideoSizeChanged(width, height)
    }

    /**
     * Reuse path: the context's player is re-prepared. On failure, it is released and cleared from
     * the context, and a new player is created from PlayerFactory and stored in the context. A
     * reused player that is not playing will render no new frame, so the static image is shown and
     * the first frame is marked as already rendered.
     */
    private fun createPlayer() {
        Log.info("hud_channel", "[np] createPlayer")
        firstFrameRendered = false
        val reusedPlayer = hudContext?.getPlayer()?.let {
            try {
                it.prepare()
                it
            } catch (ane: Throwable) {
                Log.warn("hud_channel", "[np] onSurfaceChangePrepare error: $ane")
                SurfaceUtils.release(it)
                hudContext?.setPlayer(null)
                null
            }
        }

        reusedPlayer?.let {
            player = it
            Log.info("hud_channel", "[np] reuse player ")
            loadTrackInfos()
            hudView?.updatePlayIcon(isPlaying(), true)
            if (!isPlaying()) {
                firstFrameRendered = true
                hudView?.showImage()
            }
        } ?: run {
            player = PlayerFactory.create()
            hudContext?.setPlayer(player)
        }
        initPlayer()
    }

    /**
     * If building or posting the notification throws, the HUD is closed with the return intent
     * started and the player released.
     */
    private fun startForegroundNotification(
        state: Boolean,
        title: String,
        subtitle: String,
        intent: Intent?
    ) {
        try {
            var notifBuilder =
                when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> Notification.Builder(this, HUD_NOTIFICATION_CHANNEL_ID)
                    else -> Notification.Builder(this)
                }

            notifBuilder
                .setContentTitle(title)
                .setSmallIcon(R.drawable.ic_playing_notification)

            artwork?.let { bitmap ->
                notifBuilder
                    .setLargeIcon(bitmap)
            }
            notifBuilder
                .setPriority(Notification.PRIORITY_MAX)
                .setSubText(subtitle)

            intent?.let {
                notifBuilder.setContentIntent(PendingIntent.getActivity(this, 0, it, 0))
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                addNotificationActions(notifBuilder, state)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notifBuilder.setVisibility(Notification.VISIBILITY_PUBLIC)

                // Indices 0 and 1 are the play/pause and close actions, added in that order by
                // addNotificationActions, which also runs on these API levels.
                val mediaStyle = Notification.MediaStyle().setShowActionsInCompactView(0, 1)
                mediaSession?.attachToNotification(mediaStyle)

                notifBuilder.setStyle(mediaStyle)
            }
            Log.debug("HudPlayerService", "startForeground")
            startForeground(HUD_NOTIFICATION_ID, notifBuilder.build())
        } catch (ane: Throwable) {
            closeHud(true, true, false)
        }
    }

    /**
     * Uses the player's duration when it is positive, otherwise the context's getIndex value,
     * otherwise 0. The result becomes the duration in the session metadata.
     */
    private fun getDuration(): Int {
        var duration = player?.duration ?: 0

        return if (duration > 0) {
            duration
        } else {
            hudContext?.getIndex() ?: 0
        }
    }

    /**
     * Without a context, nothing is posted unless forceShow is set. The title comes from
     * getSubtitle and the subtitle from getArtist.
     */
    private fun showNotification(state: Boolean, forceShow: Boolean = false) {
        if (hudContext != null || forceShow) {
            startForegroundNotification(
                state,
                hudContext?.getSubtitle() ?: "",
                hudContext?.getArtist() ?: "",
                hudContext?.getReturnIntent()
            )
        }
    }

    /**
     * Refreshes the notification in its paused state, so its action offers play, which restarts
     * the completed player.
     */
    private fun onCompleted() {
        DebugLog.debug(this, "onCompleted")
        showNotification(false, false)
    }

    /**
     * Removes the notification along with foreground status. Failures are ignored.
     */
    private fun stopForegroundService() {
        try {
            DebugLog.debug(this, "stopForeground")
            stopForeground(true)
        } catch (th: Throwable) {
            //Ignore
        }
    }

    private val infoListener = IMediaPlayer.OnInfoListener { mp, what, extra -> onInfo(what, extra) }

    /**
     * Values of 100 or more hide the loading indicator; lower values show it. This happens only
     * while the view is open and no info event has set buffering.
     */
    private val bufferingUpdateListener = IMediaPlayer.OnBufferingUpdateListener { _, i ->
        if (isViewOpen() && !buffering) when {
            i >= 100 -> hudView?.hideLoading()
            else -> hudView?.showLoading()
        }

    }

    /**
     * Matches a track by its bitrate field. For example, an extra of 800 selects the track whose
     * bitrate is 800. An audio track shows the static image because no video will render. A video
     * track hides the image only while playing.
     */
    private fun selectTrack(index: Int) {
        trackInfos?.let { trackInfos: Array<PlayerTrackInfo> ->
            trackInfos.firstOrNull { it.bitrate == index }?.let {
                when {
                    it.isAudioTrack -> {
                        firstFrameRendered = true
                        hudView?.showImage()
                    }
                    isPlaying() -> hudView?.hideImage()
                }
            }
        }
    }

    /**
     * Keeps the notification and the play icon in step with playback state. A stop request drops
     * foreground status.
     */
    private val hudCallback = object : PlaybackCallback {
        override fun onStopRequested() {
            stopForegroundService()
        }

        override fun onPlaying() {
            setPlaying(true)
        }

        override fun onPaused() {
            setPlaying(false)
        }
    }

    private fun setPlaying(playing: Boolean) {
        showNotification(playing, false)
        hudView?.updatePlayIcon(playing, false)
    }

    /**
     * Returns false while the view is closed and true for every code once it is open, including
     * codes it does not handle.
     */
    private fun onInfo(what: Int, extra: Int): Boolean {
        if (!isViewOpen())
            return false
        buffering = true
        when (what) {
            // buffering start
            701 -> hudView?.showLoading()
            // buffering end
            702 -> hudView?.hideLoading()
            // first frame rendered
            -1202 -> {
                Log.debug("hud_channel", "[np] MEDIA_INFO_FIRST_FRAME_RENDERED")
                firstFrameRendered = true
            }
            // bitrate changed, extra holds the new bitrate
            -1101 -> {
                if (trackInfos == null)
                    trackInfos = player?.trackInfo

                selectTrack(extra)
            }
            // buffering state, a negative extra means it has ended
            -1105 -> when {
                extra >= 0 -> hudView?.showLoading()
                else -> hudView?.hideLoading()
            }
        }
        return true
    }

    /**
     * Resumes immediately after preparation, passes the configured header to the player, and
     * refreshes the notification, tracks and metadata now that the duration is known.
     */
    private fun onPrepared() {
        if (!isViewOpen())
            return
        hudView?.hideLoading()
        player?.resumeAsync()
        player?.onHeaderAdded(PlayerSettings.headerName(), PlayerSettings.headerValue())
        showNotification(true, false)
        loadTrackInfos()
        updateMediaMetadata()
    }

    private fun onVideoSizeChanged(width: Int, height: Int) =
        hudView?.updateAspectRatio(width, height)

    private fun setSubtitle(t: String?) = hudView?.setTitle(t)

    /**
     * Called by the media session wrapper. The restart is posted through ThreadUtils, and the new
     * metadata, extras and stream are applied to the context before reopening. Missing extras
     * become an empty Bundle, so earlier extras do not carry over.
     */
    private fun switchToContent(content: HudPlayableContent, streamSource: StreamSource) {
        ThreadUtils.post {
            restartPlayer {
                hudContext?.apply {
                    setMetadata(content.metadata)
                    content.extras?.let {
                        setExtras(it)
                    } ?: run {
                        setExtras(Bundle())
                    }
                    setStreamSource(streamSource)
                }
            }
        }
    }

    /**
     * The active audio track makes the title visible only when its language is "eng". The active
     * video track is passed to selectTrack by its bitrate.
     */
    private fun loadTrackInfos() {
        trackInfos = player?.trackInfo
        trackInfos?.forEach {
            if (it.isAudioTrack && it.isPlayback) {
                hudView?.setTitleVisible("eng" == it.language)
            }
            if (it.isVideoTrack && it.isPlayback) {
                selectTrack(it.bitrate)
            }
        }
    }

    /**
     * Kept in a field so every Glide load in this service delivers into the same target.
     */
    private val artworkTarget = object : CustomTarget<Bitmap>() {
        override fun onResourceReady(
            resource: Bitmap,
            transition: Transition<in Bitmap>?
        ) {
            onArtworkLoaded(resource)
        }

        override fun onLoadCleared(placeholder: Drawable?) {
            // ignore
        }
    }

    /**
     * Ignored once the view is closed. The image is re-shown only if it is already visible, so a
     * playing video is not covered.
     */
    private fun onArtworkLoaded(bitmap: Bitmap) {
        if (isViewOpen()) {
            artwork = bitmap

            updateMediaMetadata()
            showNotification(isPlaying(), false)
            hudView?.setImageBitmap(bitmap)
            hudView?.takeIf { it.isImageVisible() }?.showImage()
        }
    }

    /**
     * When the HUD is hidden, playback starts without a surface. When it is visible, it goes
     * through hudView.attachSurface instead.
     */
    private fun initPlayer() {
        player?.apply {
            setLooping(false)
        }
        attachPlayerListeners()
        player?.let {
            mediaSession = MediaSessionWrapper(it, ::switchToContent)
            updateMediaMetadata()
            applyMetadataBundle()
            updateMediaSessionQueue()
        }
        when {
            !isHudVisible() -> startPlayback(null)
            else -> hudView?.attachSurface()
        }
    }

    /**
     * The context's start position and duration default to 1 when null. The first duration
     * argument comes from getDuration.
     */
    private fun updateMediaMetadata() {
        hudContext?.let {
            mediaSession?.run {
                setMetadata(
                    it.getStreamUrl(),
                    it.getSubtitle(),
                    it.getArtist(),
                    artwork,
                    getDuration().toLong(),
                    it.getId(),
                    it.getStartPosition() ?: 1,
                    it.getDuration() ?: 1
                )
            }
        }
    }

    private fun applyMetadataBundle() {
        hudContext?.getExtras()?.let {
            mediaSession?.setExtras(it)
        }
    }

    /**
     * The context's media items are also registered as player event listeners, after the HUD
     * callback.
     */
    private fun attachPlayerListeners() {
        player?.run {
            setOnVideoSizeChangedListener(videoSizeListener)
            setOnPreparedListener(preparedListener)
            setOnBufferingUpdateListener(bufferingUpdateListener)
            setOnInfoListener(infoListener)
            setOnTimedTextListener(subtitleListener)
            setOnCompletionListener(completionListener)
            addEventListener(hudCallback)
        }
        hudContext?.getMediaItems()?.forEach {
            player?.addEventListener(it)
        }
    }

    private fun updateMediaSessionQueue() {
        hudContext?.getRelated()?.let {
            mediaSession?.setRelatedContents(it)
        }
    }

    /**
     * Adds play/pause at index 0 and close at index 1, both pointing back to this service so
     * onStartCommand handles them. A true state shows the pause action.
     */
    fun addNotificationActions(notifBuilder: Notification.Builder, state: Boolean) {
        val pauseIntent = Intent(this, HudPlayerService::class.java)
        pauseIntent.action = ACTION_PAUSE
        val pausePI = PendingIntent.getService(this, 0, pauseIntent, 0)
        notifBuilder.addAction(
            when (state) {
                true -> Notification.Action(
                    android.R.drawable.ic_media_pause,
                    getString(R.string.notification_action_pause),
                    pausePI
                )
                false -> Notification.Action(
                    android.R.drawable.ic_media_play,
                    getString(R.string.notification_action_play),
                    pausePI
                )
            }
        )
        val closeIntent = Intent(this, HudPlayerService::class.java)
        closeIntent.action = ACTION_CLOSE
        val closePI = PendingIntent.getService(this, 0, closeIntent, 0)
        notifBuilder.addAction(
            Notification.Action(
                android.R.drawable.ic_delete,
                getString(R.string.notification_action_close),
                closePI
            )
        )
    }

    /**
     * The keyboard subscription is always cancelled and the view always dismissed. The remaining
     * teardown runs only while the view is open. Release is forced when SurfaceUtils allows fewer
     * than two players. The listener receives the context before it is set to null.
     */
    private fun closeHud(
        startReturnIntent: Boolean,
        forceRelease: Boolean,
        stopForeground: Boolean
    ) {
        keyboardSubscription?.unsubscribe()
        if (isViewOpen()) {
            Log.info("hud_channel", "[np] close HUD view")
            hudOpened = false
            if (isPlaying()) {
                player?.onBufferUpdate(0, 0)
            }
            releasePlayer(forceRelease || SurfaceUtils.maxPlayersCount() < 2)
            listener?.onHudClosed(hudContext)
            hudView?.visibility = View.INVISIBLE
            AnalyticsHelper.sendTiming(
                "Playback",
                (System.currentTimeMillis() - startTime) / 1000,
                "HUD",
                ""
            )
            if (stopForeground) stopForegroundService()

            hudContext?.getReturnIntent()?.let {
                if (startReturnIntent) {
                    it
                } else {
                    null
                }
            }?.let {
                try {
                    // The activity is started from the application context outside any task, which
                    // requires FLAG_ACTIVITY_NEW_TASK.
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    BaseApplication.instance.startActivity(it)
                } catch (e: Throwable) {
                    //ignore
                }
            }
            hudContext = null
        }
        hudView?.dismiss()
        hudView = null
    }

    /**
     * Null until initPlayer has created a session, and again after releasePlayer.
     */
    val mediaSessionToken: MediaSessionCompat.Token?
        get() =
            mediaSession?.mediaSession?.sessionToken

    fun getStreamUrl() = hudContext?.getStreamSource()?.uri

    fun getUiMode() = hudContext?.getUiMode()

    /**
     * Returns -1 when there is no player or when reading the position throws. releasePlayer only
     * reads it when hasDuration is true.
     */
    fun getCurrentPosition() = try {
        player?.currentPosition ?: -1
    } catch (e: Throwable) {
        -1
    }

    companion object {
        private const val ACTION_CLOSE = "action_close"
        private const val ACTION_PAUSE = "action_pause"
        private const val HUD_NOTIFICATION_CHANNEL_ID = "hud_channel"
        private const val HUD_NOTIFICATION_ID = 18378
    }
}
