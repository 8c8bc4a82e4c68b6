/*
 * Serializable holder for the optional account code handed to analytics factories.
 */
package com.talnemex.libmediaplayercommon.base.player.utils

import java.io.Serializable

data class AnalyticsClientConfig(
        val npawAccountCode: String?
): Serializable
