/*
 * Describes the content being played, including duration, artwork and its place in a track list.
 */
package com.talnemex.smartphone.screens.audioshowPlayer.state

import android.graphics.Bitmap

data class AudioContentMetadata(
    val id: String,
    val title: String,
    val subtitle: String,
    val duration: Long,
    val logo: Bitmap?,
    val authors: String?,
    val trackNumber: Long,
    val numberTracks: Long
)
