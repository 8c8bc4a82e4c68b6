package com.talnemex.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.widget.FrameLayout
import com.talnemex.libmediaplayercommon.base.player.CallbackRegistration

/**
 * A frame that hosts the video surface made by [createSurfaceAdapter], follows its life cycle
 * through [SurfaceHolder.Callback] and keeps the video's aspect ratio (or crops to fill with
 * [isCropToFit]).
 */
abstract class BaseVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), SurfaceHolder.Callback {

    /** Receives the surface events of the view. */
    interface Callback {
        fun onSurfaceAvailable(view: BaseVideoView?, surface: CallbackRegistration?)
        fun onSurfaceSizeChanged(surface: CallbackRegistration, width: Int, height: Int)
        fun onSurfaceDestroyed(surface: CallbackRegistration)
    }

    /** Fill the view and crop the video instead of fitting it inside. */
    var isCropToFit = false

    /** 0 lays the surface out at the video's aspect, 1 lets it fill the view. */
    var scaleType = 0

    var surfaceAvailable = false
        private set

    var surfaceAdapter: CallbackRegistration? = null
        private set

    private var callback: Callback? = null
    private var videoWidth = 0
    private var videoHeight = 0

    protected abstract fun createSurfaceAdapter(): CallbackRegistration

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (surfaceAdapter == null) {
            surfaceAdapter = createSurfaceAdapter()
        }
    }

    /** Drops the surface view; the next attach or [resetSurface] makes a new one. */
    fun clearSurface() {
        surfaceAdapter?.let { adapter ->
            adapter.detach()
            adapter.view?.let { removeView(it) }
        }
        surfaceAdapter = null
        surfaceAvailable = false
    }

    /** Replaces the surface view with a fresh one. */
    fun resetSurface() {
        clearSurface()
        surfaceAdapter = createSurfaceAdapter()
    }

    fun onVideoSizeChanged(width: Int, height: Int) {
        if (width != videoWidth || height != videoHeight) {
            videoWidth = width
            videoHeight = height
            requestLayout()
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceAvailable = true
        callback?.onSurfaceAvailable(this, surfaceAdapter)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        surfaceAdapter?.let { callback?.onSurfaceSizeChanged(it, width, height) }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceAvailable = false
        surfaceAdapter?.let { callback?.onSurfaceDestroyed(it) }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val surfaceView = surfaceAdapter?.view ?: return
        if (scaleType == 1 || videoWidth <= 0 || videoHeight <= 0 || measuredWidth <= 0 || measuredHeight <= 0) return
        val videoAspect = videoWidth.toFloat() / videoHeight
        val viewAspect = measuredWidth.toFloat() / measuredHeight
        val fillByWidth = if (isCropToFit) viewAspect >= videoAspect else viewAspect < videoAspect
        val (width, height) = if (fillByWidth) {
            measuredWidth to (measuredWidth / videoAspect).toInt()
        } else {
            (measuredHeight * videoAspect).toInt() to measuredHeight
        }
        surfaceView.measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
    }
}
