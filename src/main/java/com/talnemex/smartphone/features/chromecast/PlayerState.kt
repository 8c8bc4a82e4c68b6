/*
 * Cast player states: Idle, or Active while loading, buffering or in playback with optional
 * progress and a paused flag.
 */
package com.talnemex.smartphone.features.chromecast

import com.talnemex.eventbasedplayer.state.PlaybackState

sealed class PlayerState {
    sealed class Active : PlayerState() {
        object Loading : Active()
        object Buffering : Active()
        data class Playback(val progress: PlaybackState?, val paused: Boolean) : Active()
    }

    object Idle : PlayerState()
}
