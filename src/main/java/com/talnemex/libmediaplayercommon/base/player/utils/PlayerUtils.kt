package com.talnemex.libmediaplayercommon.base.player.utils

/**
 * Small player helpers.
 */
object PlayerUtils {
    /** Duration reported before a stream tells its own. */
    @JvmStatic
    fun defaultDuration(): Int = 0
}
