/*
 * Pairs a numeric playback state code with current and buffered positions.
 */
package com.talnemex.smartphone.screens.audioshowPlayer.state

data class AudioPlaybackState (
    val state: Int,
    val position: Long,
    val bufferedPosition: Long
)
