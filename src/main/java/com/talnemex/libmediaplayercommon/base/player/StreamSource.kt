package com.talnemex.libmediaplayercommon.base.player

/**
 * A stream the HUD plays: starts at seekPositionMs, with the preferred audio language; local marks
 * a downloaded copy.
 */
class StreamSource(
    uri: String,
    val seekPositionMs: Int,
    val language: String?,
    id: String,
    val local: Boolean = false
) : MediaSource(uri, seekPositionMs, null, id, false)
