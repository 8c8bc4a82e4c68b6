/*
 * Turns raw touches on the touch view into player actions and keeps the system bars in step with
 * the player state. Each event is first offered to the content frame and goes to a gesture
 * detector only when the frame does not take it. The detector's callbacks read state and
 * fitsSystemWindows, which applyState and setFullscreen keep current. Vertical scroll gestures and
 * swipes on expanded controls need fitsSystemWindows, so they work only after setFullscreen(true).
 * applyState caches the last system UI flags so the root view is written only when they change.
 */
package com.talnemex.smartphone.screens.player.holders

import android.annotation.SuppressLint
import android.os.Build
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.core.view.GestureDetectorCompat
import androidx.core.view.ViewCompat
import com.talnemex.app.TvApplication
import com.talnemex.libapplication.utils.AppVersions
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.StringIds
import com.talnemex.smartphone.screens.player.state.ControlsState
import com.talnemex.smartphone.screens.player.state.PlayerControllerState
import com.talnemex.utils.Log
import kotlin.math.abs

/**
 * Class for handling touches on the player according to the current player state:
 * single tap - show / hide controls, horizontal fling - switch content, vertical scroll - brightness / volume,
 * double tap is passed to [handleDoubleTap].
 * Also responsible for temporary hide system bars in case of hiding controls.
 */
class PlayerTouchHolder(
    private val rootView: View,
    private val showControls: () -> Unit,
    private val hideControls: () -> Unit,
    private val collapseRelated: () -> Unit,
    private val changeBrightnessBy: (Float) -> Unit,
    private val changeVolumeBy: (Float) -> Unit,
    private val unlock: () -> Unit,
    private val updateUserInteracting: (Boolean) -> Unit,
    private val showToast: (String, Int) -> Unit,
    private val switchToNextContent: () -> Unit,
    private val switchToPreviousContent: () -> Unit,
    private val dispatchScrollEvents: (MotionEvent, MotionEvent) -> Boolean,
    private val handleDoubleTap: (MotionEvent) -> Boolean
) {
    private val contentFrame = rootView.findViewById<FrameLayout>(ResourceIds.contentFrame)
    private val touchView = rootView.findViewById<View>(ResourceIds.touchView)
    private val gestureDetector = GestureDetectorCompat(rootView.context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
            // On expanded controls a tap collapses the related panel if it is open, and otherwise
            // hides the controls. On hidden controls a tap shows them, or shows a short unlock
            // hint when locked. Other states leave the tap unhandled.
            when (val controlsState = state.controlsState) {
                is ControlsState.VisibleControls.OptionsControls.ExpandedControls -> {
                    if (!controlsState.isRelatedExpanded) {
                        hideControls()
                    } else {
                        collapseRelated()
                    }
                }

                is ControlsState.Hidden -> {
                    if (!controlsState.isLocked) {
                        showControls()
                    } else {
                        val hintText = rootView.resources.getString(StringIds.unlock_message)
                        showToast(hintText, Toast.LENGTH_SHORT)
                    }
                }

                else -> return false
            }
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
            if (e1 != null && e2 != null) {
                val diffY = e2.y - e1.y
                val diffX = e2.x - e1.x
                // A fling counts only when it is mostly horizontal, travels more than a tenth of
                // the touch view width and exceeds 100 px/s in either direction. On a 1080 px wide
                // view, for example, the travel must exceed 108 px. A slower fling returns false.
                if (abs(diffX) > abs(diffY) && abs(diffX) > touchView.width / 10) {
                    if (velocityX > 100) {
                        handleHorizontalFling(true)
                    } else if (velocityX < -100) {
                        handleHorizontalFling(false)
                    } else {
                        return false
                    }
                    return true
                }
            }
            return false
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
            // Scroll gestures are ignored outside fullscreen. Direction is judged on the whole
            // movement from the gesture's first event, so a drag that is mostly vertical overall
            // counts as vertical even with sideways steps.
            if (e1 == null || e2 == null || !fitsSystemWindows) return false
            val verticalScroll = abs(e1.x - e2.x) <= abs(e1.y - e2.y)
            return verticalScroll && handleVerticalScroll(distanceY, e1, e2)
        }

        override fun onDoubleTap(event: MotionEvent?): Boolean {
            return event?.let {
                handleDoubleTap(it)
            } ?: super.onDoubleTap(event)
        }

        private fun handleHorizontalFling(toRight: Boolean) {
            val rtl = AppVersions.isRtl(TvApplication.instance())
            // A rightward fling in LTR, or a leftward fling in RTL, goes to previous content or
            // unlocks; the opposite direction goes to next content.
            if (!rtl && toRight || rtl && !toRight) {
                handleSwipeAction()
            } else {
                toggleControls()
            }
        }

        private fun toggleControls() {
            // Switches to next content under the same conditions as handleSwipeAction, except that
            // a locked player ignores this direction instead of unlocking.
            when (val controlsState = state.controlsState) {
                is ControlsState.VisibleControls.OptionsControls.ExpandedControls -> {
                    if (!controlsState.isRelatedExpanded && fitsSystemWindows) {
                        switchToNextContent()
                    }
                }

                is ControlsState.Hidden -> {
                    if (!controlsState.isLocked) {
                        switchToNextContent()
                    }
                }

                else -> {
                }
            }
        }

        private fun handleSwipeAction() {
            when (val controlsState = state.controlsState) {
                is ControlsState.VisibleControls.OptionsControls.ExpandedControls -> {
                    if (!controlsState.isRelatedExpanded && fitsSystemWindows) {
                        switchToPreviousContent()
                    }
                }

                is ControlsState.Hidden -> {
                    if (!controlsState.isLocked) {
                        switchToPreviousContent()
                    } else {
                        unlock()
                    }
                }

                else -> {
                }
            }
        }

        private fun handleVerticalScroll(distanceY: Float, e1: MotionEvent, e2: MotionEvent): Boolean {
            return when (val controlsState = state.controlsState) {
                is ControlsState.Hidden -> {
                    if (!controlsState.isLocked) {
                        // distanceY is the step since the previous scroll callback and is positive
                        // when the finger moves up. Half the view height counts as 1: on a 1000 px
                        // tall view, a 50 px upward step gives 0.1. The gesture's starting x
                        // decides the target: the left half changes brightness, the right half
                        // changes volume.
                        val percent = distanceY / (touchView.height / 2)
                        if (e1.x < touchView.width / 2) {
                            changeBrightnessBy(percent)
                        } else {
                            changeVolumeBy(percent)
                        }
                        true
                    } else {
                        false
                    }
                }

                is ControlsState.VisibleControls.OptionsControls.ExpandedControls -> dispatchScrollEvents(e1, e2)

                else -> {
                    false
                }
            }
        }
    })
    /**
     * Read by every gesture callback and replaced by each applyState call.
     */
    private var state: PlayerControllerState = PlayerControllerState.Initial
    /**
     * Flags last written to the root view, seeded from its current value, so applyState can skip
     * writes that change nothing.
     */
    private var systemUiVisibility = rootView.systemUiVisibility
    /**
     * True while fullscreen. It gates scroll gestures, swipes on expanded controls and hiding the
     * system bars.
     */
    private var fitsSystemWindows: Boolean = false

    init {
        // Registered after all fields are initialized, so the detector and state exist before the
        // first touch arrives.
        touchView.setOnTouchListener { view, event ->
            handleTouch(gestureDetector, view, event)
        }
    }

    /**
     * Set state of fullscreen mode. Updates system UI flags and lets the content frame
     * fit system windows while fullscreen mode is enabled.
     */
    fun setFullscreen(fullscreen: Boolean) {
        if (!fullscreen) {
            // Clears any padding the frame took from window insets while it fitted system windows,
            // so leaving fullscreen does not keep that padding.
            contentFrame.setPadding(0, 0, 0, 0)
        }
        // Must be set before applyState, which reads it to choose the flags.
        fitsSystemWindows = fullscreen
        applyState(state)
        contentFrame.fitsSystemWindows = fullscreen
        // Asks for a fresh inset dispatch so the frame's new fitsSystemWindows setting takes
        // effect.
        ViewCompat.requestApplyInsets(contentFrame)
    }

    /**
     * Apply player state. According to the [PlayerControllerState], temporary hide system bars in case
     * of hiding controls.
     */
    fun applyState(state: PlayerControllerState) {
        this.state = state
        // Outside fullscreen the bars stay visible. In fullscreen, advertising or hidden controls
        // hide the status and navigation bars, while other states keep the bars shown over content
        // laid out behind them.
        val newSystemUiVisibility = if (!fitsSystemWindows) {
            visibleFlags
        } else if (state is PlayerControllerState.Advertising || state.controlsState is ControlsState.Hidden) {
            immersiveFlags
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        if (systemUiVisibility != newSystemUiVisibility) {
            systemUiVisibility = newSystemUiVisibility
            rootView.systemUiVisibility = newSystemUiVisibility
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun handleTouch(gestureDetector: GestureDetectorCompat, view: View, event: MotionEvent): Boolean {
        Log.debugFor(this, event.action.toString())
        // Any action other than UP or CANCEL marks the user as interacting; the end of the gesture
        // clears it.
        updateUserInteracting(event.action != MotionEvent.ACTION_UP && event.action != MotionEvent.ACTION_CANCEL)
        // The content frame gets the event first; if it returns false or throws, the gesture
        // detector receives the event instead. The listener always returns true, so the touch view
        // consumes the whole event stream.
        val result = runCatching {
            contentFrame.dispatchTouchEvent(event)
        }
        if (result.getOrNull() != true) {
            gestureDetector.onTouchEvent(event)
        }
        return true
    }

    companion object {
        /**
         * SYSTEM_UI_FLAG_IMMERSIVE exists from KitKat on and keeps the hidden bars hidden while
         * the user touches the screen; they come back only on an edge swipe. Older versions get 0.
         */
        private val immersiveFlag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View.SYSTEM_UI_FLAG_IMMERSIVE
        } else {
            0
        }
        private val immersiveFlags = immersiveFlag or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
        /**
         * Below KitKat the visible state is 0, which clears all system UI flags.
         */
        private val visibleFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } else {
            0
        }
    }
}
