// Replaces kotlinx-coroutines-rx1 (not served by any registry): a small replacement written from
// the callers, only the producer-coroutine -> rx.Observable bridge they use.
package kotlinx.coroutines.rx1

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ChannelResult
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.newCoroutineContext
import rx.Emitter
import rx.Observable

/**
 * An Observable that runs [block] in a new coroutine for each subscriber; what the block sends is
 * emitted, the block ending (or `channel.close()`) completes, `channel.close(e)` or a throw fails,
 * unsubscribing cancels the coroutine.
 */
@OptIn(ExperimentalCoroutinesApi::class)
fun <T> CoroutineScope.rxObservable(
    context: CoroutineContext = EmptyCoroutineContext,
    block: suspend ProducerScope<T>.() -> Unit
): Observable<T> {
    require(context[Job] == null) { "Observable context cannot contain job in it. Had $context" }
    val scope = this
    return Observable.create({ emitter ->
        val coroutine = ProducerCoroutine(scope.newCoroutineContext(context), emitter)
        emitter.setCancellation { coroutine.cancel() }
        coroutine.start(CoroutineStart.DEFAULT, coroutine, block)
    }, Emitter.BackpressureMode.BUFFER)
}

@OptIn(InternalCoroutinesApi::class)
private class ProducerCoroutine<T>(
    parentContext: CoroutineContext,
    private val emitter: Emitter<T>,
    private val state: Channel<T> = Channel(Channel.RENDEZVOUS)
) : AbstractCoroutine<Unit>(parentContext, true, true), ProducerScope<T>, SendChannel<T> by state {

    override val channel: SendChannel<T> get() = this

    override suspend fun send(element: T) {
        if (!offer(element)) throw IllegalStateException("Channel was closed")
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun offer(element: T): Boolean {
        if (state.isClosedForSend) return false
        emitter.onNext(element)
        return true
    }

    override fun trySend(element: T): ChannelResult<Unit> =
        if (offer(element)) ChannelResult.success(Unit) else ChannelResult.closed(null)

    override fun close(cause: Throwable?): Boolean {
        if (!state.close(cause)) return false
        if (cause == null) emitter.onCompleted() else emitter.onError(cause)
        return true
    }

    override fun onCompleted(value: Unit) {
        close(null)
    }

    override fun onCancelled(cause: Throwable, handled: Boolean) {
        if (cause is CancellationException) state.close() else close(cause)
    }
}
