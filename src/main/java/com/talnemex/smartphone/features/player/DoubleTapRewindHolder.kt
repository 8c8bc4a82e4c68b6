/*
 * Turns double taps on the player view into ten-second rewind steps, showing a backward or forward
 * overlay with an animated icon and a running total. onDoubleTap picks the side from the tap's x
 * position and checks the state last passed to updateState. For each accepted tap it adds to the
 * total, updates the text and calls onDoubleTapRewind once. The circle view's end action hides
 * both overlays and stops the icons, so the next tap starts a new total. Until updateState is
 * called the state is Initial, which has no playback, so no tap is accepted.
 */
package com.talnemex.smartphone.features.player

import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.talnemex.eventbasedplayer.state.PlaybackState
import com.talnemex.eventbasedplayer.state.RewindDirection
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.player.state.ControlsState
import com.talnemex.smartphone.screens.player.state.PlayerControllerState
import com.talnemex.utils.Log

class DoubleTapRewindHolder(
    private val rootView: View,
    private val onDoubleTapRewind: (RewindDirection) -> Unit
) {
    private val forwardContainer = rootView.findViewById<FrameLayout>(R.id.forwardContainer)
    private val backwardContainer = rootView.findViewById<FrameLayout>(R.id.backwardContainer)
    private val forwardText = rootView.findViewById<TextView>(R.id.forwardText)
    private val backwardText = rootView.findViewById<TextView>(R.id.backwardText)
    private val circleTapView = rootView.findViewById<CircleClipTapView>(R.id.circleTapView)


    private val forwardIcon =
        AnimatedVectorDrawableCompat.create(rootView.context, R.drawable.forward_gonna_anim)
    /**
     * Running total shown in the visible overlay. It is reset to 0 when a hidden side is opened,
     * and each tap adds 10, so three taps on one side show 30.
     */
    private var rewindSeconds: Int = 0
    private var state: PlayerControllerState = PlayerControllerState.Initial
    private val backwardIcon =
        AnimatedVectorDrawableCompat.create(rootView.context, R.drawable.backward_gonna_anim)

    /**
     * Reads playbackState for local playback or progress for Chromecast playback. Any other state
     * type, or an Empty value, gives false, and that blocks rewinds.
     */
    private fun PlayerControllerState.isPlaybackStateNotEmpty(): Boolean {
        val playback = (this as? PlayerControllerState.Playback)?.playback?.playbackState
            ?: (this as? PlayerControllerState.ChromecastPlayback)?.playback?.progress
        return playback != null && playback !is PlaybackState.Empty
    }

    init {
        forwardText.setCompoundDrawablesWithIntrinsicBounds(null, forwardIcon, null, null)
        backwardText.setCompoundDrawablesWithIntrinsicBounds(null, backwardIcon, null, null)
        // Runs when the circle animation finishes. Hiding both overlays here means the next tap
        // finds them invisible and resets rewindSeconds.
        circleTapView.performAtEnd = {
            forwardContainer.isInvisible = true
            backwardContainer.isInvisible = true
            forwardIcon?.stop()
            backwardIcon?.stop()
        }
    }

    private fun rewindBackward() {
        rewindSeconds += 10
        // rewindSeconds is passed both as the quantity that picks the plural form and as the
        // format argument, so one tap shows the form for 10.
        backwardText.text = backwardText.resources.getQuantityString(
            R.plurals.rewind_seconds,
            rewindSeconds,
            rewindSeconds
        )
        onDoubleTapRewind(RewindDirection.BACKWARD)
    }

    private fun rewindForward() {
        rewindSeconds += 10
        forwardText.text = forwardText.resources.getQuantityString(
            R.plurals.rewind_seconds,
            rewindSeconds,
            rewindSeconds
        )
        onDoubleTapRewind(RewindDirection.FORWARD)
    }

    fun onDoubleTap(event: MotionEvent): Boolean {
        if (state.controlsState is ControlsState.VisibleControls.DisabledControls) {
            return false
        }

        // A hidden, locked controls state swallows the tap and reports it as not handled.
        val isControlsLocked =
            (state.controlsState as? ControlsState.Hidden)?.isLocked == true
        if (isControlsLocked) {
            return false
        }

        Log.debugFor(this, "onDoubleTapProgressUp = ${event.x}, ${event.y}")

        // Taps in the left 35% rewind backward, taps in the right 35% rewind forward
        if (event.x < rootView.width * .35 && state.isPlaybackStateNotEmpty()) {
            // Only the first tap on a side resets the total and swaps the overlays. Further taps
            // while that side stays visible add to the total.
            if (!backwardContainer.isVisible) {
                rewindSeconds = 0
                forwardContainer.isInvisible = true
                backwardContainer.isVisible = true
                backwardIcon?.start()
            }
            // Passes this tap's coordinates to the circle view through the block given to
            // resetAnimation.
            circleTapView.resetAnimation {
                circleTapView.updatePosition(event.x, event.y)
            }
            rewindBackward()
            return true
        } else if (event.x > rootView.width * .65 && state.isPlaybackStateNotEmpty()) {
            if (!forwardContainer.isVisible) {
                rewindSeconds = 0
                backwardContainer.isInvisible = true
                forwardContainer.isVisible = true
                forwardIcon?.start()
            }
            circleTapView.resetAnimation {
                circleTapView.updatePosition(event.x, event.y)
            }
            rewindForward()
            return true
        }
        // Taps that match neither side, and any tap while playback is empty, end the circle
        // animation and are not consumed.
        circleTapView.circleAnimator.end()

        return false
    }

    fun updateState(state: PlayerControllerState) {
        this.state = state
        // Ends a running circle animation once the new state has no playback. This uses the same
        // check that blocks new taps.
        if (circleTapView.circleAnimator.isRunning && !state.isPlaybackStateNotEmpty()) {
            circleTapView.circleAnimator.end()
        }
    }
}
