package com.talnemex.eventbasedplayer.state

/**
 * A quality (bandwidth) choice of the stream. value is the bitrate; the auto choice has 0.
 */
data class Track(
    val value: Int,
    val title: String,
    val isAuto: Boolean = false,
    /** Chosen by the user as the bandwidth limit. */
    val isSelected: Boolean = false,
    /** Being played now. */
    val isCurrent: Boolean = false,
    val isHidden: Boolean = false
) {
    val bitrate: Int get() = value
}

/** The bandwidth a user selects is one of the stream's tracks. */
typealias Bandwidth = Track

typealias PlayerBandwidth = Track
