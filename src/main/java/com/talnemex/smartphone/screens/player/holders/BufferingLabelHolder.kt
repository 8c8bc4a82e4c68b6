/*
 * Chooses the player label's text from the buffering and audio-only flags; buffering video adds a
 * second line with the switch-to-auto hint.
 */
package com.talnemex.smartphone.screens.player.holders

import android.widget.TextView
import com.talnemex.eventbasedplayer.state.PlayerState
import com.talnemex.kotlin.extensions.view.setTextOrGone
import com.talnemex.smartphone.StringIds

class BufferingLabelHolder(private val label: TextView) {
    private val lazyText = lazy {
        label.resources.getString(StringIds.buffering) + "\n" + label.resources.getString(StringIds.switchToAuto)
    }

    private val text: String by lazyText

    fun update(playerState: PlayerState?) {
        val isAudioOnly = playerState?.tracksInfo?.isAudioOnly == true
        val isBuffering = playerState?.isBuffering == true
        label.setTextOrGone(
            when {
                isBuffering && !isAudioOnly -> text
                isBuffering -> label.resources.getString(StringIds.buffering)
                isAudioOnly -> label.resources.getString(StringIds.audioOnly)
                else -> null
            }
        )
    }
}
