package com.talnemex.features.offlineDetection

import com.talnemex.connectivity.ConnectionManager
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Runs screen logic that needs the network: shows the offline state while there is no
 * connection and runs the logic once the device is online.
 */
object OfflineHandler {

    /**
     * prepare runs at once; onOfflineModeNotSupported runs when the device is offline now; then,
     * once online, normalLogic and finish run in that order.
     */
    suspend fun handle(
        onOfflineModeNotSupported: () -> Unit = {},
        normalLogic: suspend () -> Unit = {},
        prepare: () -> Unit = {},
        finish: suspend () -> Unit = {}
    ) {
        prepare()
        if (ConnectionManager.isDisconnected) {
            onOfflineModeNotSupported()
        }
        waitOnline {
            normalLogic()
            finish()
        }
    }

    suspend fun runWithOfflineFallback(prepare: () -> Unit, finish: suspend () -> Unit) =
        handle(prepare = prepare, finish = finish)

    suspend fun runHandlingOffline(block: suspend () -> Unit) = handle(normalLogic = block)

    suspend fun runWhenOnline(block: suspend () -> Unit) = waitOnline(block)

    /** Suspends until the device is online, then runs block. */
    suspend fun waitOnline(block: suspend () -> Unit) {
        suspendCancellableCoroutine<Unit> { continuation ->
            val subscription = ConnectionManager.waitUntilOnline().subscribe(
                { continuation.resume(Unit) },
                { continuation.resumeWithException(it) }
            )
            continuation.invokeOnCancellation { subscription.unsubscribe() }
        }
        block()
    }
}
