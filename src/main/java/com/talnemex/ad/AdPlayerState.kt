package com.talnemex.ad

/**
 * State of the web ad player for the current content.
 */
sealed class AdPlayerState {
    /** Whether the content plays now: no ad occupies the player and the content may play. */
    abstract val isActive: Boolean

    /** No ad plays; contentPlaybackAllowed tells whether the content may play meanwhile. */
    data class Idle(val contentPlaybackAllowed: Boolean = false) : AdPlayerState() {
        override val isActive: Boolean get() = contentPlaybackAllowed
    }

    /** An ad occupies the player, so the content waits. */
    abstract class Active : AdPlayerState() {
        override val isActive: Boolean get() = false
    }

    /**
     * The ad page at url plays the ad described by params; it stays hidden while loading. The
     * callbacks report the page's progress back to the interactor.
     */
    data class Playing(
        val url: String,
        val params: AdWebPlayerParams,
        val isMaximized: Boolean,
        val isHidden: Boolean,
        val isPaused: Boolean,
        private val onSequenceStarted: () -> Unit,
        private val onSequenceCompleted: () -> Unit,
        private val onChunkStarted: () -> Unit,
        private val onChunkCompleted: () -> Unit
    ) : Active() {
        /** The page asked for its params: the ad sequence starts. */
        fun onParamsRequested() = onSequenceStarted()

        /** The ad sequence ended, by completion or error. */
        fun onFinished() = onSequenceCompleted()

        /** One ad of the sequence started playing. */
        fun onPlaying() = onChunkStarted()

        /** One ad of the sequence ended. */
        fun onItemEnded() = onChunkCompleted()
    }
}
