package com.talnemex.kotlin.extensions.rx

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ChannelResult
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.SendChannel
import rx.Emitter

/**
 * Producer coroutine of [coroutineObservable]: what the block sends goes to the Rx emitter at once,
 * closing the channel (or the block ending) completes the observable, a close with a cause fails it.
 */
@OptIn(InternalCoroutinesApi::class)
class RxObservableCoroutine<T>(
    parentContext: CoroutineContext,
    private val emitter: Emitter<T>,
    private val closed: Channel<T> = Channel(Channel.RENDEZVOUS)
) : AbstractCoroutine<Unit>(parentContext, true, true), ProducerScope<T>, SendChannel<T> by closed {

    override val channel: SendChannel<T> get() = this

    override suspend fun send(element: T) {
        if (closed.isClosedForSend) throw IllegalStateException("Channel was closed")
        emitter.onNext(element)
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun offer(element: T): Boolean {
        if (closed.isClosedForSend) return false
        emitter.onNext(element)
        return true
    }

    override fun trySend(element: T): ChannelResult<Unit> =
        if (offer(element)) ChannelResult.success(Unit) else ChannelResult.closed(null)

    override fun close(cause: Throwable?): Boolean {
        if (!closed.close(cause)) return false
        if (cause == null) emitter.onCompleted() else emitter.onError(cause)
        return true
    }

    override fun onCompleted(value: Unit) {
        close(null)
    }

    override fun onCancelled(cause: Throwable, handled: Boolean) {
        // A cancellation comes from unsubscribing: nobody is left to tell.
        if (cause is kotlinx.coroutines.CancellationException) closed.close() else close(cause)
    }
}
