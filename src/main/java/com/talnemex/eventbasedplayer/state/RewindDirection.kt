package com.talnemex.eventbasedplayer.state

/**
 * Direction of a rewind step.
 */
enum class RewindDirection {
    FORWARD,
    BACKWARD
}
