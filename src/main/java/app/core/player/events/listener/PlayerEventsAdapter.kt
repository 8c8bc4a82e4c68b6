package app.core.player.events.listener

import app.player.core.events.listener.PlaybackAdapter
import com.talnemex.libmediaplayercommon.base.player.IMediaPlayer

/**
 * A [PlaybackAdapter] that passes the dispatcher's playback events on under the state names the
 * player analytics listen to; subclasses override the ones they need.
 */
open class PlayerEventsAdapter : PlaybackAdapter() {
    open fun onStarted() {}
    open fun onPaused() {}
    open fun onStopped() {}
    open fun onPreparing() {}
    open fun onReleased() {}
    open fun onClosed() {}
    open fun onCompletion(player: IMediaPlayer?) {}

    override fun onStart() = onStarted()
    override fun onPause() = onPaused()
    override fun onStop() = onStopped()
    override fun onPrepare() = onPreparing()
    override fun onRelease() = onReleased()
    override fun onCompletion() = onCompletion(null)
}
