package com.talnemex.v3.items

import java.io.Serializable

/**
 * How much of a piece of content the user has watched; progressId is the server's record id.
 */
data class WatchProgress(
    val progressId: String,
    val percents: Int
) : Serializable
