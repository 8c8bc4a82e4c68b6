package com.talnemex.libmediaplayercommon.base.player.utils

import java.util.UUID

/**
 * Makes unique ids for the media sources handed to a player.
 */
object PlayerIds {
    @JvmStatic
    fun generateId(): String = UUID.randomUUID().toString()
}
