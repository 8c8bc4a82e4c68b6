package com.talnemex.libmediaplayercommon.base.player

/**
 * uri and sourceIndex may change after construction; id and title may not.
 */
open class MediaSource(var uri: String,
                       var sourceIndex: Int = 0,
                       val title: String? = null,
                       val id: String,
                       val live: Boolean = false) {
    var playbackState = MediaPlayerProxy.drmNone
    var subtitle: String? = null
}
