/*
 * Holds one random UUID string, made on first use and never changed.
 */
package com.talnemex.player.analytics.v2.internal

import java.util.UUID

object SessionIdProvider {
    private val sessionId = UUID.randomUUID().toString()

    fun getSessionId() = sessionId
}
