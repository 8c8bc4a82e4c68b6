/*
 * Gives every PlaybackListener event an empty open body. A subclass extends it and overrides only
 * the events it needs, as PlayerEventsAdapter and PlayerListenerBase do.
 */
package app.player.core.events.listener

/**
 * A [PlaybackListener] that ignores every event; subclasses override the ones they need.
 */
open class PlaybackAdapter : PlaybackListener {
    /**
     * Events that are not overridden, such as this data-source change with its uri and index, are
     * dropped.
     */
    override fun onDataSourceSet(uri: String?, index: Int) {}
    override fun onPrepare() {}
    override fun onPrepared() {}
    override fun onStart() {}
    override fun onPause() {}
    override fun onStop() {}
    override fun onSeek(position: Int) {}
    override fun onSeekComplete() {}
    override fun onCompletion() {}
    override fun onBufferUpdate(percent: Int) {}
    override fun onInfo(what: Int, extra: Int) {}
    override fun onError(what: Int, extra: Int) {}
    override fun onVideoSizeChanged(width: Int, height: Int) {}
    override fun onReset() {}
    override fun onRelease() {}
}
