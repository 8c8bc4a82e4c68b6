/*
 * Lays out the player controls by switching one ConstraintLayout between a fixed family of
 * prebuilt ConstraintSets. updateState picks a set from the controls state, the related-content
 * state and a visibility flag. It applies the set under a shared transition: the toolbar and
 * bottom views slide, moved views change bounds, and overlays fade. Each set is built once,
 * layered on an earlier one. The last arguments are stored, so later calls can pass only what
 * changed.
 */
package com.talnemex.smartphone.screens.player.holders

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.Slide
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.talnemex.kotlin.extensions.constraint.cloneFrom
import com.talnemex.kotlin.extensions.constraint.copyFrom
import com.talnemex.kotlin.extensions.constraint.from
import com.talnemex.smartphone.DimenRes
import com.talnemex.smartphone.R
import com.talnemex.smartphone.features.related.RelatedState
import com.talnemex.smartphone.screens.player.state.ControlsState
import com.talnemex.smartphone.screens.player.state.PlayerControllerState
import com.talnemex.widgets.AutoResizeTextView

class ControlsAnimator(private val rootView: ViewGroup) {

    private val controlsContainer = rootView.findViewById<ConstraintLayout>(R.id.playerControls)
    private val controlsShadow = rootView.findViewById<View>(R.id.playerControlsShadow)
    private val accessibilityOverlayRoot =
        rootView.findViewById<ConstraintLayout>(R.id.accessibilityOverlayRoot)
    private val relatedContentCoordinator =
        rootView.findViewById<CoordinatorLayout>(R.id.relatedContentCoordinator)
    private val centerPlaybackControls =
        rootView.findViewById<ConstraintLayout>(R.id.centerPlaybackControls)
    private val bottomPlaybackControls =
        rootView.findViewById<ConstraintLayout>(R.id.bottomPlaybackControls)
    private val toolbar = rootView.findViewById<Toolbar>(R.id.toolbar)
    private val timedText = rootView.findViewById<TextView>(R.id.timedText)
    private val bufferingLabel = rootView.findViewById<AutoResizeTextView>(R.id.bufferingLabel)
    private val tutorialContainer = rootView.findViewById<ConstraintLayout>(R.id.tutorialContainer)

    /**
     * True only for Playback and ChromecastPlayback; other controller states get just the toolbar
     * even when controls are expanded.
     */
    private fun isOverlayState(state: PlayerControllerState?) =
        state is PlayerControllerState.Playback || state is PlayerControllerState.ChromecastPlayback

    /**
     * Shared by every animated change; views such as relatedContentCoordinator and timedText are
     * targeted by more than one transition.
     */
    private val transitionSet = TransitionSet()
        .addTransition(Slide(Gravity.TOP).addTarget(toolbar))
        .addTransition(Slide(Gravity.BOTTOM).addTarget(bottomPlaybackControls))
        .addTransition(Slide(Gravity.BOTTOM).addTarget(relatedContentCoordinator))
        .addTransition(
            ChangeBounds()
                .addTarget(timedText)
                .addTarget(bufferingLabel)
                .addTarget(relatedContentCoordinator)
                .addTarget(bottomPlaybackControls)
        )
        .addTransition(
            Fade()
                .addTarget(accessibilityOverlayRoot)
                .addTarget(centerPlaybackControls)
                .addTarget(controlsShadow)
                .addTarget(timedText)
                .addTarget(tutorialContainer)
        )

    /**
     * Captured from the container as inflated, before init applies another set; the Hidden state
     * returns to it.
     */
    private val baseConstraints = ConstraintSet().from(controlsContainer)

    private val tutorialConstraints = ConstraintSet().from(baseConstraints) {
        visible(tutorialContainer, controlsShadow)
    }

    private val toolbarOnlyConstraints = ConstraintSet().from(baseConstraints) {
        visible(toolbar, controlsShadow)
    }

    /**
     * Built on toolbarOnlyConstraints, so playback keeps the toolbar and shadow passed to visible
     * there.
     */
    private val playbackConstraints = ConstraintSet().from(toolbarOnlyConstraints) {
        visible(
            bottomPlaybackControls,
            centerPlaybackControls,
        )
    }

    /**
     * Same as playback plus a bottom margin on bottomPlaybackControls sized from
     * relatedContentBottomMargin, used when related content shows beside the overlay.
     */
    private val playbackRelatedConstraints = ConstraintSet().copyFrom(playbackConstraints).apply {
        setMargin(
            bottomPlaybackControls.id,
            ConstraintSet.BOTTOM,
            bottomPlaybackControls.resources.getDimensionPixelSize(DimenRes.relatedContentBottomMargin),
        )
    }

    private val relatedOnlyConstraints = ConstraintSet().from(playbackConstraints) {
        gone(bottomPlaybackControls, centerPlaybackControls, timedText)
    }

    private var playerState: PlayerControllerState? = null
    private var relatedState: RelatedState? = null

    /**
     * Starts equal to the set init applies, so the first updateState compares against the layout
     * actually on screen.
     */
    private var currentConstraints: ConstraintSet = toolbarOnlyConstraints
    private var visible = true

    init {
        toolbarOnlyConstraints.applyTo(controlsContainer)
    }

    /**
     * Defaults are the stored values, so a caller changing only visibility keeps the last player
     * and related states.
     */
    fun updateState(
        playerState: PlayerControllerState? = this.playerState,
        relatedState: RelatedState? = this.relatedState,
        visible: Boolean = this.visible,
    ) {
        val isRelatedVisible = relatedState is RelatedState.Content && visible
        val controlsState = playerState?.controlsState
        // Example: ExpandedControls with isRelatedExpanded false, a Playback state,
        // RelatedState.Content and visible true give playbackRelatedConstraints; with visible
        // false they give playbackConstraints; a null playerState gives toolbarOnlyConstraints.
        val newControlsConstraints = when {
            controlsState is ControlsState.VisibleControls.OptionsControls.ExpandedControls -> {
                val isOverlayShown = isOverlayState(playerState)
                when {
                    controlsState.isRelatedExpanded -> relatedOnlyConstraints
                    isOverlayShown && isRelatedVisible -> playbackRelatedConstraints
                    isOverlayShown -> playbackConstraints
                    else -> toolbarOnlyConstraints
                }
            }

            controlsState is ControlsState.VisibleControls.DisabledControls -> tutorialConstraints
            controlsState is ControlsState.Hidden -> baseConstraints
            else -> toolbarOnlyConstraints
        }

        // The sets are fixed instances, so choosing the same one again skips both the animation
        // and reapplying.
        if (currentConstraints != newControlsConstraints) {
            // Checks the previous controls state: leaving the tutorial while visible is false
            // switches layout without animation, while any other change animates.
            // beginDelayedTransition runs before applyTo to capture the starting layout.
            if (this.playerState?.controlsState !is ControlsState.VisibleControls.DisabledControls || visible) {
                TransitionManager.beginDelayedTransition(rootView, transitionSet)
            }
            newControlsConstraints.applyTo(controlsContainer)
        }
        // Stored after applying so the check above sees the previous state and later default
        // arguments see this one.
        this.playerState = playerState
        currentConstraints = newControlsConstraints
        this.visible = visible
        this.relatedState = relatedState
    }
}
