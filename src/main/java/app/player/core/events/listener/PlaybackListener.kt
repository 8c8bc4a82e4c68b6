/*
 * Receives playback events, each with an empty default body, so an implementation overrides only
 * the events it needs. The events cover the data source, preparation, play, pause and stop,
 * seeking, buffering, info and errors, video size, reset and release.
 */
package app.player.core.events.listener

/**
 * Receives the playback events that MediaPlayerProxy dispatches through its PlayerEventDispatcher.
 */
interface PlaybackListener {
    fun onDataSourceSet(uri: String?, index: Int) {}
    fun onPrepare() {}
    fun onPrepared() {}
    fun onStart() {}
    fun onPause() {}
    fun onStop() {}
    fun onSeek(position: Int) {}
    fun onSeekComplete() {}
    fun onCompletion() {}
    fun onBufferUpdate(percent: Int) {}
    fun onInfo(what: Int, extra: Int) {}
    fun onError(what: Int, extra: Int) {}
    fun onVideoSizeChanged(width: Int, height: Int) {}
    fun onReset() {}
    fun onRelease() {}
}
