/*
 * A floating player window added straight to the window manager. A video SurfaceView sits at the
 * bottom, with an image, a dimming overlay, a loading spinner and a title stacked above it, and
 * control buttons that are attached and detached as controls toggle. Once the surface exists it is
 * handed to the service to start playback, and the window size is posted back. Clicks toggle the
 * controls, which hide again four seconds later, and a second click within 500 ms calls finishHud.
 * onLayout places every child by hand from width, height and density, and all pending handler
 * tasks are dropped on detach.
 */
package com.talnemex.libhud

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.view.Gravity
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import com.talnemex.libbugsnag.ErrorReporter
import com.talnemex.libmediaplayercommon.base.player.SurfaceViewAdapter
import com.talnemex.utils.DebugLog
import com.talnemex.widgets.AutoResizeTextView
import kotlin.math.abs

@SuppressLint("ViewConstructor")
class HudView(
        hud: HudPlayerService,
        context: Context,
        atBottom: Boolean
) : BaseView(hud, context, atBottom) {

    // Background resource shared by all control buttons, read from the theme
    private val buttonBackgroundRes: Int =
            context.obtainStyledAttributes(intArrayOf(HudAttrs.buttonBackground)).let { array ->
                val resourceId = array.getResourceId(0, 0)
                // The typed array is recycled once read; a missing attribute yields 0.
                array.recycle()
                resourceId
            }

    /**
     * Drawn at half alpha over the video; it is hidden only when canHideOverlay allows it.
     */
    private val overlay = ColorOverlayView(context, Color.BLACK)
    private val loadingBar: ProgressBar = ProgressBar(context).apply {
        isIndeterminate = true
    }
    private val imageView: ImageView = ImageView(context).also {
        it.visibility = View.INVISIBLE
    }
    private val titleView: AutoResizeTextView = AutoResizeTextView(context).apply {
        gravity = Gravity.CENTER
        setTextSize(100f)
        setTextColor(Color.WHITE)
        setShadowLayer(4f, 2f, 2f, Color.BLACK)
    }
    /**
     * Set when the player reports a negative duration; the bar then shows max minus position.
     */
    private var progressReversed = false
    /**
     * Not added in init; it is attached only when controls are shown in Default mode with a known
     * duration.
     */
    private val progressBar: ProgressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)

    /**
     * The three buttons start invisible and detached, and setControlsVisible adds or removes them.
     */
    private val closeButton = AppCompatImageButton(context).apply {
        visibility = View.INVISIBLE
        setOnClickListener { onCloseClick(hud, it) }
        scaleType = ImageView.ScaleType.CENTER
        setBackgroundResource(buttonBackgroundRes)
        setImageResource(HudIcons.close)
    }
    private val rewindButton = AppCompatImageButton(context).apply {
        visibility = View.INVISIBLE
        setOnClickListener { skipBack() }
        scaleType = ImageView.ScaleType.CENTER
        setBackgroundResource(buttonBackgroundRes)
        setImageResource(HudIcons.rewind)
    }
    private val playPauseButton = AppCompatImageButton(context).apply {
        visibility = View.INVISIBLE
        setOnClickListener { togglePlayPause() }
        scaleType = ImageView.ScaleType.CENTER
        setBackgroundResource(buttonBackgroundRes)
        setImageResource(HudIcons.playPause)
    }
    private var controlsVisible = false
    /**
     * Posted 4000 ms after each click and cancelled when playback pauses, so paused controls stay
     * up.
     */
    private val hideControlsTask = Runnable { setControlsVisible(false) }

    private val progressTask = Runnable { updateProgress() }
    // The progress bar is refreshed once a second while the content has a duration.
    private val progressDelay = 1000L

    private val surfaceView = SurfaceView(context)

    /**
     * Reports the current layout-param size to the service; posted when the surface is created
     * and, debounced, after resizes.
     */
    private val updateSizeTask = Runnable {
        hud.setDisplaySize(layoutParams.width, layoutParams.height)
    }

    /**
     * Time of the previous click, for double-click detection; it starts at 0, so a first click
     * never counts as a double.
     */
    private var lastTouchTime: Long = 0

    /**
     * Lets attachSurface start playback only while the surface exists.
     */
    private var surfaceReady = false

    private val playerSurface: SurfaceViewAdapter = SurfaceViewAdapter(surfaceView, object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            surfaceReady = true
            // Runs on every surface creation, so playback restarts whenever the surface is
            // recreated.
            hud.startPlayback(playerSurface)
            handler.post(updateSizeTask)
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
        override fun surfaceDestroyed(holder: SurfaceHolder) {
            surfaceReady = false
        }
    })

    /**
     * The order of addView sets the stacking: surface at the bottom, then image, overlay, spinner
     * and title; buttons and progress bar added later sit above all of them.
     */
    init {
        setViewAlpha(overlay, 0.5f)
        if (hud.getUiMode() != HudContext.HudUiMode.Tv) {
            setViewAlpha(imageView, 0.8f)
        }

        addView(surfaceView)
        addView(imageView)
        addView(overlay)
        addView(loadingBar)
        addView(titleView)

        // Keep the view off-screen until the HUD is visible
        if (!hud.isHudVisible()) {
            // Putting the left edge at -(width + 1) places the window wholly left of the screen;
            // width 300 gives x = -301, and show() restores savedX.
            hudLayoutParams.x = -(hudLayoutParams.width + 1)
        }
        // With no window manager the view is never attached.
        windowMng?.addView(this, hudLayoutParams)
    }

    private fun onCloseClick(hud: HudPlayerService, view: View) {
        hud.close()
    }

    private fun canHideOverlay(): Boolean {
        // The overlay stays while paused, or while the image or the spinner is showing.
        return hud.isPlaying() && imageView.visibility != View.VISIBLE && loadingBar.visibility != View.VISIBLE
    }

    private fun skipBack() {
        hud.finishHud()
    }

    private fun togglePlayPause() {
        // Content without a duration ignores play/pause.
        if (!hud.hasDuration()) return
        if (hud.isPlaying()) {
            hud.pause()
            setControlsVisible(true)
            this.handler?.removeCallbacks(hideControlsTask)
        } else {
            hud.play()
            setControlsVisible(false)
        }
    }

    private fun updateProgress() {
        // Reschedules itself every progressDelay; it stops when controls hide in Default mode, on
        // detach, or once there is no duration. Duration -60000 at position 15000 gives max 60000
        // and progress 45000.
        if (!hud.hasDuration()) return
        progressBar.progress =
                if (progressReversed) progressBar.max - hud.getCurrentPosition() else hud.getCurrentPosition()
        this.handler?.postDelayed(progressTask, progressDelay)
    }

    fun hideImage() {
        try {
            imageView.visibility = View.INVISIBLE
            if (canHideOverlay()) {
                overlay.setInvisible(true)
                overlay.visibility = View.INVISIBLE
            }
            overlay.requestLayout()
            imageView.requestLayout()
            requestLayout()
            invalidate()
        } catch (e: Throwable) {
            ErrorReporter.report(e, null)
        }

    }

    fun hideLoading() {
        loadingBar.visibility = View.INVISIBLE
        if (canHideOverlay()) {
            overlay.setInvisible(true)
            overlay.visibility = View.INVISIBLE
        }
        requestLayout()
        invalidate()
    }

    fun isImageVisible() = imageView.visibility == View.VISIBLE

    fun updateAspectRatio(width: Int, height: Int) {
        val lp = hudLayoutParams
        // Integer math truncates: width 400 with video 1920x1080 gives 400*1080/1920 = 225, and if
        // the height is already 225 nothing changes.
        if (windowMng == null || !hud.isViewOpen() || width <= 0 || height <= 0 || lp.height == lp.width * height / width) {
            return
        }
        lp.height = lp.width * height / width
        windowMng?.updateViewLayout(this, lp)

        // The spinner is hidden after a real resize.
        hideLoading()
    }

    fun show() {
        // Only shown while the HUD is visible; this undoes the off-screen x set in init.
        if (hud.isHudVisible()) {
            hudLayoutParams.x = savedX
            updateLayout()
            visibility = View.VISIBLE
        }
    }

    fun setControlsVisible(visible: Boolean) {
        // Guarded by controlsVisible, so calling with the current value only re-lays out. Buttons
        // are removed from and added to the tree, not just hidden.
        if (!visible && controlsVisible) {
            controlsVisible = false

            if (canHideOverlay()) {
                overlay.setInvisible(true)
                overlay.visibility = View.INVISIBLE
            }

            // A visible play button means duration controls were shown, so only then are the
            // progress bar and its task torn down.
            if (playPauseButton.visibility == View.VISIBLE) {
                if (hud.getUiMode() == HudContext.HudUiMode.Default) {
                    progressBar.visibility = View.INVISIBLE
                    removeView(progressBar)

                    this.handler?.removeCallbacks(progressTask)
                }

                playPauseButton.visibility = View.INVISIBLE
                removeView(playPauseButton)
            }

            if (hud.getUiMode() == HudContext.HudUiMode.Default) {
                closeButton.visibility = View.INVISIBLE
                rewindButton.visibility = View.INVISIBLE

                removeView(closeButton)
                removeView(rewindButton)
            }
        } else if (visible && !controlsVisible) {
            controlsVisible = true

            // Play/pause and progress appear only with the spinner hidden and a known, non-zero
            // duration.
            if (loadingBar.visibility == View.INVISIBLE && hud.hasDuration() && hud.getPlayerDuration() != 0) {
                overlay.setInvisible(false)
                overlay.visibility = View.VISIBLE

                if (hud.getUiMode() == HudContext.HudUiMode.Default) {
                    progressBar.visibility = View.VISIBLE
                    addView(progressBar)

                    progressReversed = hud.getPlayerDuration() < 0
                    // The bar range is the absolute duration; for -60000 the max is 60000 and the
                    // bar runs reversed.
                    progressBar.max = abs(hud.getPlayerDuration())
                    updateProgress()
                }

                playPauseButton.visibility = View.VISIBLE
                addView(playPauseButton)
            }

            // Close and rewind appear in Default mode whatever the duration.
            if (hud.getUiMode() == HudContext.HudUiMode.Default) {
                closeButton.visibility = View.VISIBLE
                rewindButton.visibility = View.VISIBLE

                addView(closeButton)
                addView(rewindButton)
            }
        }
        requestLayout()
        invalidate()
    }

    fun showImage() {
        try {
            overlay.setInvisible(false)
            imageView.visibility = View.VISIBLE
            overlay.requestLayout()
            imageView.requestLayout()
            requestLayout()
            invalidate()
        } catch (e: Throwable) {
            ErrorReporter.report(e, null)
        }

    }

    fun showLoading() {
        overlay.setInvisible(false)
        loadingBar.visibility = View.VISIBLE
        requestLayout()
        invalidate()
    }

    fun updatePlayIcon(playing: Boolean, showControls: Boolean) {
        if (!hud.hasDuration()) return

        if (playing) {
            playPauseButton.setImageResource(HudIcons.playPause)
        } else {
            // When paused with showControls, the controls appear and their auto-hide is cancelled.
            if (showControls) {
                setControlsVisible(true)
                this.handler?.removeCallbacks(hideControlsTask)
            }
            playPauseButton.setImageResource(HudIcons.pause)
        }
    }

    fun setTitle(title: String?) {
        titleView.setText(title ?: "", TextView.BufferType.NORMAL)
        // The title fills the bottom quarter; height 400 gives a top of 300.
        val top = height - height / 4
        titleView.layout(0, top, width, height)
    }

    override fun addView(view: View) {
        // Failures are swallowed, such as adding a child that is already attached when controls
        // are shown twice.
        runCatching {
            super.addView(view)
        }
    }

    override fun onResized() {
        // Debounced: each resize cancels the pending report and schedules a new one 1 s later, so
        // a burst of resizes reports the size once.
        this.handler?.let { handler ->
            handler.removeCallbacks(updateSizeTask)
            handler.postDelayed(updateSizeTask, 1000)
        }
    }

    override fun onDetachedFromWindow() {
        // Drops every pending task (progress, auto-hide and size report) so none runs against a
        // detached view.
        this.handler?.removeCallbacksAndMessages(null)
        super.onDetachedFromWindow()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // Sizes scale as N * density / 100; density 300 gives a 144 px corner button.
        val offset = 48 * density / 100
        closeButton.layout(width - offset, 0, width, offset)
        rewindButton.layout(0, 0, offset, offset)

        val playSize = 80 * density / 100
        // If a centred play button would leave less than one corner-button width on each side, a
        // small one goes under the top row; width 300 at density 300 gives playSize 240,
        // (300-240)/2 = 30 < 144, so it spans x 78..222, y 144..288.
        if ((width - playSize) / 2 < offset) {
            playPauseButton.layout((width - offset) / 2, offset, (width - offset) / 2 + offset, offset + offset)
        } else {
            playPauseButton.layout(
                    (width - playSize) / 2,
                    (height - playSize) / 2,
                    (width - playSize) / 2 + playSize,
                    (height - playSize) / 2 + playSize
            )
        }

        overlay.layout(0, 0, width, height)
        surfaceView.layout(0, 0, width, height)

        var loadingSize = 64 * density / 100
        var l = (width - loadingSize) / 2
        var t = (height - loadingSize) / 2
        var r = l + loadingSize
        var b = t + loadingSize
        // When the spinner is taller than the view, it becomes a square as tall as the view,
        // pinned to the top.
        if (t < 0) {
            loadingSize = height
            t = 0
            l = (width - loadingSize) / 2
            r = l + loadingSize
            b = loadingSize
        }
        loadingBar.layout(l, t, r, b)

        val barHeight = 6 * density / 100
        val barOffset = 3 * density / 100
        // A thin strip inset from the bottom and the sides by barOffset.
        progressBar.layout(barOffset, height - barHeight - barOffset, width - barOffset, height - barOffset)

        val h = height / 4
        // The available space is set before layout so the text is sized to the bottom quarter.
        titleView.setAvailableSpace(width.toFloat(), h.toFloat())
        titleView.layout(0, height - h, width, height)

        val imageOffset = 5 * density / 100
        // Tv mode fills and crops the image; other modes inset it by imageOffset and fit it
        // inside.
        when (hud.getUiMode()) {
            HudContext.HudUiMode.Tv -> {
                imageView.layout(0, 0, width, height)
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            }
            else -> {
                imageView.layout(imageOffset, imageOffset, width - imageOffset, height - imageOffset)
                imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With more than two pointers only the base class handles the event and no click logic
        // runs.
        if (event.pointerCount > 2) {
            return super.onTouchEvent(event)
        }
        super.onTouchEvent(event)
        val action = event.action and MotionEvent.ACTION_MASK
        // The pointer index is only logged.
        val pointerIndex = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            event.action and MotionEvent.ACTION_POINTER_INDEX_MASK shr MotionEvent.ACTION_POINTER_INDEX_SHIFT
        else
            0
        when (action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_POINTER_UP -> {
                val touchTime = System.currentTimeMillis()
                DebugLog.w(this, "onTouchEvent ACTION_UP x:${event.x.toInt()} y: ${event.y.toInt()} pointerIndex:$pointerIndex count:${event.pointerCount} time ${touchTime - lastTouchTime}")
                // Only gestures the base view classifies as a click toggle the controls and
                // restart the 4 s auto-hide.
                if (getAction() == BaseView.TouchAction.ActionClick) {
                    setControlsVisible(!controlsVisible)
                    this.handler?.removeCallbacks(hideControlsTask)
                    this.handler?.postDelayed(hideControlsTask, 4000)

                    // A second click within 500 ms counts as a double click
                    if ((touchTime - lastTouchTime) < 500) {
                        skipBack()
                    }
                    lastTouchTime = touchTime
                }
            }
        }
        // Every event is consumed, so touches never pass to views beneath the window.
        return true
    }

    override fun removeView(view: View) {
        runCatching {
            super.removeView(view)
        }
    }

    fun setImageBitmap(bm: Bitmap) {
        imageView.setImageBitmap(bm)
    }

    fun attachSurface() {
        // If the surface is not ready yet, surfaceCreated starts playback instead.
        if (surfaceReady) {
            hud.startPlayback(playerSurface)
        }
    }

    fun setTitleVisible(visible: Boolean) {
        titleView.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

}
