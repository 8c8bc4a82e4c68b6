package com.talnemex.eventbasedplayer.state

/**
 * How the video is fitted into the surface.
 */
enum class PlayerScaleType {
    CENTER_INSIDE,
    CENTER_CROP,
    FIT_XY
}
