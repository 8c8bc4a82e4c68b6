/*
 * Plays one media URL in a view, with a single player shared by every instance through companion
 * state. play() stores the URL and id, releases any earlier player and calls startPlayback(). That
 * only proceeds once a URL, an id and a surface are all present, and the surface callback posts it
 * again, so whichever arrives last starts playback. owner records which instance the shared player
 * belongs to, and stopPlayback() only pauses it for that instance. attachedCount counts attached
 * instances: the last detach releases the player, while hiding the view or its window, or any
 * other detach, only stops playback.
 */
package com.talnemex.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.player.PlayerFactory
import app.core.ui.R
import com.talnemex.libmediaplayercommon.base.player.CallbackRegistration
import com.talnemex.libmediaplayercommon.base.player.MediaPlayerProxy
import com.talnemex.libmediaplayercommon.base.player.MediaSource
import com.talnemex.libmediaplayercommon.base.player.SurfaceTextureAdapter
import com.talnemex.libmediaplayercommon.base.player.utils.SurfaceUtils
import java.util.concurrent.TimeUnit

class PlayerView : BaseVideoView {

    /**
     * onPlaybackStarted fires from the player's info listener, or when play() repeats the current
     * URL while playing; onPlaybackStopped fires only from stopPlayback() while active.
     */
    interface PlaybackListener {
        fun onPlaybackStarted()

        fun onPlaybackStopped()
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        isCropToFit = false

        val a = context.obtainStyledAttributes(attrs, R.styleable.playerView, defStyleAttr, 0)
        // autoPlay defaults to true when the attribute is absent.
        autoPlay = a.getBoolean(R.styleable.playerView_autoPlay, true)
        a.recycle()
    }

    private var listener: PlaybackListener? = null
    private var url: String? = null
    private var mediaId: String? = null

    /**
     * Set at the start of startPlayback() and cleared by stopPlayback(); the completion listener
     * reads it through isPlayingState to decide whether to loop.
     */
    private var active = false

    private val autoPlay: Boolean

    private fun startPlayback() {
        val url = url
        val mediaId = mediaId
        // If any piece is missing, nothing happens here: play() supplies the URL and id, and the
        // surface callback supplies the surface and calls again.
        if (url != null && surfaceAvailable && mediaId != null) {
            active = true
            // startPlayer releases the current shared player first, so another instance's playback
            // ends. postPauseTask removes before posting, so only one pause is pending and each
            // loop restarts its countdown.
            startPlayer(
                listener = listener,
                errorHandler = this::stopPlayback,
                setVideoSize = { width, height -> onVideoSizeChanged(width, height) },
                isPlayingState = { active },
                postPauseTask = { delay ->
                    removeCallbacks(pauseTask)
                    postDelayed(pauseTask, delay)
                },
                autoPlay = autoPlay
            )
            owner = this
            // keepScreenOn is reset to false only when the last instance detaches.
            if (!autoPlay) {
                keepScreenOn = true
            }
            // The player is attached to this view's surface before its source is set and prepared.
            surfaceAdapter?.attachPlayer(sharedPlayer)
            // Setup failures are handled like player errors: playback stops and the player is
            // released.
            try {
                sharedPlayer?.setMediaSource(MediaSource(url, id = mediaId))
                sharedPlayer?.prepareAsync()
            } catch (t: Throwable) {
                stopPlayback()
                releasePlayer()
            }
        }
    }

    /**
     * Kept as a single instance so removeCallbacks() can cancel the pending pause.
     */
    private val pauseTask = Runnable { stopPlayback() }

    /**
     * Builds a full-size, centred TextureView. The surface events post startPlayback/stopPlayback
     * to the message queue, so they run after the callback returns.
     */
    override fun createSurfaceAdapter(): CallbackRegistration {
        val textureView = TextureView(context)
        val adapter = SurfaceTextureAdapter.create(textureView, this)
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER)
        addView(textureView, layoutParams)

        setCallback(object : Callback {
            override fun onSurfaceAvailable(view: BaseVideoView?, surface: CallbackRegistration?) {
                post(this@PlayerView::startPlayback)
            }

            override fun onSurfaceSizeChanged(surface: CallbackRegistration, width: Int, height: Int) {
            }

            override fun onSurfaceDestroyed(surface: CallbackRegistration) {
                post(this@PlayerView::stopPlayback)
            }
        })
        scaleType = 1
        return adapter
    }

    /**
     * clearSurface() and clearing url run even when already inactive, so a later play() with the
     * same URL always takes the full restart path. The player is paused only if this instance owns
     * it, and pause failures are ignored.
     */
    fun stopPlayback() {
        if (active) {
            removeCallbacks(pauseTask)
            active = false
            try {
                if (owner === this) sharedPlayer?.pause()
            } catch (t: Throwable) {
            }
            listener?.onPlaybackStopped()
            // The overridden setVisibility() calls stopPlayback() again, but active is already
            // false, so only the surface and URL are cleared once more.
            visibility = View.INVISIBLE
        }
        clearSurface()
        url = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // attachedCount lives in the companion, so it counts attachments across all instances.
        ++attachedCount
    }

    override fun onDetachedFromWindow() {
        --attachedCount
        if (attachedCount == 0) {
            releasePlayer()
            keepScreenOn = false
        } else {
            stopPlayback()
        }
        super.onDetachedFromWindow()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        if (visibility != View.VISIBLE) stopPlayback()
        super.onVisibilityChanged(changedView, visibility)
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        if (visibility != View.VISIBLE) stopPlayback()
        super.onWindowVisibilityChanged(visibility)
    }

    fun play(url: String?, id: String) {
        // Playback is only supported from surface mode 2 upwards
        if (SurfaceUtils.getMode() >= 2) {
            if (url != null) {
                // This branch needs url to still be set, and stopPlayback() clears it, so after
                // any stop the call restarts.
                if (this.url == url && sharedPlayer != null && active && owner === this) {
                    this.visibility = View.VISIBLE
                    if (sharedPlayer?.isPlaying == true) {
                        listener?.onPlaybackStarted()
                    }
                } else {
                    // Releases first so the new setup starts from no shared player and no owner.
                    releasePlayer()
                    this.active = false
                    this.url = url
                    this.mediaId = id
                    this.visibility = View.VISIBLE
                    resetSurface()
                    startPlayback()
                }
            }
        }
    }

    fun setListener(listener: PlaybackListener?) {
        this.listener = listener
    }

    override fun setVisibility(visibility: Int) {
        if (visibility != View.VISIBLE) stopPlayback()
        super.setVisibility(visibility)
    }

    companion object {
        /**
         * 20 minutes, which is 1,200,000 ms.
         */
        private val stopDelayMillis = TimeUnit.MINUTES.toMillis(20)
        private var sharedPlayer: MediaPlayerProxy? = null
        private var attachedCount = 0
        private var owner: PlayerView? = null

        private fun startPlayer(
            listener: PlaybackListener?,
            errorHandler: () -> Unit,
            setVideoSize: (Int, Int) -> Unit,
            isPlayingState: () -> Boolean,
            postPauseTask: (Long) -> Unit,
            autoPlay: Boolean
        ): MediaPlayerProxy {
            releasePlayer()
            val player = PlayerFactory.create()
            // On error, the view is stopped first while it can still pause the player, then the
            // player is released.
            player.setOnErrorListener { _, _, _ ->
                errorHandler()
                releasePlayer()
                return@setOnErrorListener false
            }

            player.setOnInfoListener { _, extra, _ ->
                if (extra == -1202 && listener != null) {
                    listener.onPlaybackStarted()
                }
                return@setOnInfoListener false
            }
            player.setOnCompletionListener {
                // While the view is still active, a finished stream is resumed, and with autoPlay
                // a pause is scheduled stopDelayMillis later to end the looping.
                if (isPlayingState()) {
                    player.resumeAsync()

                    if (autoPlay) {
                        postPauseTask(stopDelayMillis)
                    }
                }
            }
            player.setOnVideoSizeChangedListener { _, width, height ->
                setVideoSize(width, height)
            }
            if (autoPlay) {
                player.onReset()
            }
            sharedPlayer = player
            return player
        }

        /**
         * Each step has its own try so a failure in stop or reset still lets release run and the
         * references get cleared; clearing owner stops any instance from pausing a released
         * player.
         */
        private fun releasePlayer() {
            sharedPlayer?.let { player ->
                try {
                    if (player.isPlaying) {
                        player.stop()
                    }
                } catch (t: Throwable) {
                }
                try {
                    player.reset()
                } catch (t: Throwable) {
                }
                try {
                    player.release()
                } catch (t: Throwable) {
                }
                sharedPlayer = null
                owner = null
            }
        }
    }
}
