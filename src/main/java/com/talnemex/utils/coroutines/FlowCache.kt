/*
 * Keeps the settings for a cached flow (an enabled flag, a timeout, an optional maximum age and a
 * reset callback), a suspending function that builds the flow, and a Mutex.
 */
package com.talnemex.utils.coroutines

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Mutex

class FlowCache<T>(
    private val enabled: Boolean = false,
    private val timeout: Long = 0,
    private val maxAge: Long? = null,
    private val onResetCache: () -> Unit = {},
    private val create: suspend () -> Flow<T>
) {
    private val mutex = Mutex()
}
