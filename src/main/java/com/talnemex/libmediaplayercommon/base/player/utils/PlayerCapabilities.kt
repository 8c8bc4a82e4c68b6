package com.talnemex.libmediaplayercommon.base.player.utils

/**
 * What the device's player can do.
 */
object PlayerCapabilities {
    /** The platform media player decodes one stream at a time. */
    @JvmStatic
    fun getMaxPlayersCount(): Int = 1
}
