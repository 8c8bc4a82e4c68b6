/*
 * Shows a blocking overlay over the player when the controller state is Idle with a blocking type,
 * with a message and a retry button. Each bind stores that type, and the click listener set in
 * init reads it later, so retry runs only while the last bound type is TooManyStreams or
 * PlaybackError.
 */
package com.talnemex.smartphone.screens.player.holders

import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.talnemex.kotlin.extensions.view.isVisible
import com.talnemex.kotlin.extensions.view.setTextOrGone
import com.talnemex.kotlin.extensions.view.setTextResOrGone
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.StringIds
import com.talnemex.smartphone.screens.player.state.PlayerControllerState
import com.talnemex.smartphone.screens.player.state.PlayerControllerState.BlockingType
import com.talnemex.smartphone.screens.player.state.PlayerControllerState.Idle

class PlayerBlockingHolder(
    private val container: ViewGroup,
    private val messageView: TextView,
    private val buttonView: Button,
    private val retry: () -> Unit
) {
    private val resources = messageView.resources
    private var blockingType: PlayerControllerState.BlockingType? = null

    init {
        buttonView.setOnClickListener {
            if (blockingType == BlockingType.TooManyStreams ||
                blockingType == BlockingType.PlaybackError
            ) {
                retry()
            }
        }
    }

    fun bind(state: PlayerControllerState) {
        // Any state other than Idle, or an Idle with a null blockingType, leaves the field null
        // and hides the container.
        blockingType = (state as? Idle)?.blockingType
        container.setVisible(blockingType != null)
        messageView.setTextResOrGone(
            when (blockingType) {
                BlockingType.TooManyStreams -> StringIds.too_many_streams
                BlockingType.PlaybackError -> StringIds.playback_error
                else -> null
            }
        )
        // This is read before the text update so focus is requested only when the button goes from
        // not visible to visible, not on every bind while it stays shown.
        val wasButtonVisible = buttonView.isVisible
        buttonView.setTextOrGone(
            when (blockingType) {
                BlockingType.TooManyStreams,
                BlockingType.PlaybackError -> resources.getString(StringIds.retry)
                else -> null
            }
        )
        // Move focus to the button once it appears
        if (!wasButtonVisible && buttonView.isVisible) {
            buttonView.requestFocus()
        }
    }
}
