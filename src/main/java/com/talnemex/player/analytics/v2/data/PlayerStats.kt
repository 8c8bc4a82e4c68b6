package com.talnemex.player.analytics.v2.data

/**
 * Time the player spent in each reported state, in milliseconds.
 */
data class PlayerStats(
    val initMs: Long,
    val playingMs: Long,
    val waitingMs: Long,
    val pausedMs: Long
)
