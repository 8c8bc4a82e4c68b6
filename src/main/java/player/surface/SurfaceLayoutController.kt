/*
 * Keeps a SurfaceView sized inside its ConstraintLayout container so the video keeps its aspect
 * ratio under the current scale type, and relays surface and container changes to a
 * SurfaceCallback. Surface lifecycle events arrive through a SurfaceHolder callback registered via
 * SurfaceViewAdapter, container size arrives through a layout listener, and video size and scale
 * type arrive through bind. Each of these can lead to updateLayout, which applies constraints only
 * once scale type, video size and container size are all known. bind sets the callback first, so a
 * newly attached one learns of an already created surface before the state is applied.
 */
package player.surface

import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.talnemex.coroutineplayer.core.SurfaceCallback
import com.talnemex.eventbasedplayer.state.PlayerScaleType
import com.talnemex.eventbasedplayer.state.PlayerState
import com.talnemex.eventbasedplayer.state.VideoSize
import com.talnemex.kotlin.extensions.constraint.cloneFrom
import com.talnemex.kotlin.extensions.constraint.constrainView
import com.talnemex.kotlin.extensions.view.isVisible
import com.talnemex.kotlin.extensions.view.setInvisible
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.libmediaplayercommon.base.player.CallbackRegistration
import com.talnemex.libmediaplayercommon.base.player.SurfaceViewAdapter

class SurfaceLayoutController(private val surfaceContainer: ConstraintLayout, private val surface: SurfaceView) {

    /**
     * True between surfaceCreated and surfaceDestroyed; a callback attached in that span is
     * brought up to date by setScaleController.
     */
    private var surfaceReady = false
    private var surfaceSize: VideoSize? = null
    private var containerSize: VideoSize? = null
    private var videoSize: VideoSize? = null
    private var scaleType: PlayerScaleType? = null
    private var scaleController: SurfaceCallback? = null

    /**
     * Base constraints, used as they are for FIT_XY and cloned for the other types, so sizing
     * never changes them.
     */
    private val constraintSet = ConstraintSet().constrainView(surfaceContainer)

    private val surfaceCallback = object : SurfaceHolder.Callback {
        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            surfaceSize = VideoSize(width, height)
        }

        override fun surfaceCreated(holder: SurfaceHolder) {
            surfaceReady = true
            scaleController?.apply {
                // surfaceChanged only records the size; only surfaceCreated and surfaceDestroyed
                // notify the controller here.
                onSurfaceChanged(registration)
            }
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            scaleController?.onSurfaceDestroyed()
            surfaceSize = null
            surfaceReady = false
        }
    }

    /**
     * Initializers run in declaration order, so surfaceCallback already exists when it is passed
     * here.
     */
    private val registration: CallbackRegistration = SurfaceViewAdapter.create(surface, surfaceCallback)

    init {
        surfaceContainer.addOnLayoutChangeListener(View.OnLayoutChangeListener { _, left, top, right, bottom, _, _, _, _ -> onContainerLayoutChange(left, top, right, bottom) })
    }

    private fun setScaleController(value: SurfaceCallback?) {
        if (scaleController != value){
            scaleController = value
            scaleController?.also {
                if (surfaceReady) {
                    it.onSurfaceChanged(registration)
                    // Replays the last surface size, because the surfaceChanged call that recorded
                    // it came before this controller was attached.
                    surfaceSize?.also { videoViewSize -> it.onSizeChanged(videoViewSize) }
                }
            }
        }
    }

    private fun applyVideoState(state: PlayerState) {
        // Relayout happens only when the scale type or video size has changed, so repeated binds
        // with the same state do nothing here.
        if (this.scaleType != state.scaleType || this.videoSize != state.videoSize) {
            this.scaleType = state.scaleType
            this.videoSize = state.videoSize
            updateLayout()
        }
    }

    private fun onContainerLayoutChange(left: Int, top: Int, right: Int, bottom: Int) {
        val newSize = VideoSize(right - left, bottom - top)
        if (containerSize != newSize){
            containerSize = newSize
            // The controller receives the container size here, while setScaleController gives it
            // the surface size.
            scaleController?.onSizeChanged(newSize)
            updateLayout()
        }
    }

    // Sizes the surface inside the container so that the video keeps its aspect ratio for the chosen scale type.
    private fun updateLayout()  {
        val scaleType = scaleType ?: return
        val videoSize = videoSize ?: return
        val containerSize = containerSize ?: return
        val set = if (scaleType == PlayerScaleType.FIT_XY) {
            constraintSet
        } else {
            val videoAspectRatio = videoSize.width.toFloat() / videoSize.height.toFloat()
            val containerAspectRatio = containerSize.width.toFloat() / containerSize.height.toFloat()
            val fillByWidth: Boolean = when (scaleType) {
                // Crop fills the axis that makes the surface overflow, and the other types fill
                // the axis that keeps it inside. For a 1920x1080 video (1.78) in a 1000x1000
                // container, CENTER_INSIDE fills by width to 1000x562, and CENTER_CROP fills by
                // height to 1777x1000, wider than the container.
                PlayerScaleType.CENTER_CROP -> containerAspectRatio >= videoAspectRatio
                else -> containerAspectRatio < videoAspectRatio
            }

            ConstraintSet().cloneFrom(constraintSet).apply {
                val (width, height) = if (fillByWidth) {
                    val width = containerSize.width
                    Pair(width, (width / videoAspectRatio).toInt())
                } else {
                    val height = containerSize.height
                    Pair((height * videoAspectRatio).toInt(), height)
                }
                constrainWidth(surface.id, width)
                constrainHeight(surface.id, height)
            }
        }

        set.applyTo(surfaceContainer)
    }

    fun bind(scaleController: SurfaceCallback?, state: PlayerState?, isSurfaceNeeded: Boolean){
        setScaleController(scaleController)

        val expectedVisible = state != null && !state.status.isIdle
        // Visibility is changed only when the expected state differs from the current one. With a
        // state to show but no scale controller, setInvisible still receives true.
        if (expectedVisible != surfaceContainer.isVisible){
            surfaceContainer.setInvisible(!(expectedVisible && scaleController != null))
        }
        surface.setVisible(isSurfaceNeeded)

        // A null state leaves the last video size and scale type, and so the layout, unchanged.
        if (state != null) {
            applyVideoState(state)
        }
    }
}
