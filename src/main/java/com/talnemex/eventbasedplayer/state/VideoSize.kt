package com.talnemex.eventbasedplayer.state

/**
 * A size in pixels: of the video or of the surface it is shown on.
 */
data class VideoSize(val width: Int, val height: Int)

/** The surface callbacks name the same size type Size. */
typealias Size = VideoSize
