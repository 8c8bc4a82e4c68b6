package com.talnemex.libmediaplayercommon.base.player

/**
 * uri and sourceIndex may change after construction; id and title may not.
 */
open class MediaSource(var uri: String,
                       var sourceIndex: Int = 0,
                       val title: String? = null,
                       val id: String,
                       val live: Boolean = false) {
    var drmType = MediaPlayerProxy.drmNone
    /** The licence server of a DRM-protected stream. */
    var drmInfo: String? = null
    var subtitle: String? = null

    /** The position playback starts at, in ms; held in sourceIndex. */
    var startPosition: Int
        get() = sourceIndex
        set(value) {
            sourceIndex = value
        }

    /** The playback session id, passed in the title slot. */
    val sessionId: String?
        get() = title

    val contentId: String
        get() = id

    /** The content id the player keys stored positions by. */
    val sourceId: String
        get() = id
}
