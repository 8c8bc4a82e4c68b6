/*
 * Bridges coroutines to RxJava 1: coroutineObservable checks the context, createObservable makes a
 * buffering Observable, and each subscription starts a producer coroutine tied to the emitter,
 * whose cancellation cancels that coroutine.
 */
package com.talnemex.kotlin.extensions.rx

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.newCoroutineContext
import rx.Emitter
import rx.Observable
import rx.exceptions.Exceptions

/**
 * throwIfFatal rethrows only errors Rx deems fatal, so reaching the catch means fatal.
 */
fun Throwable.isFatal() = try {
    Exceptions.throwIfFatal(this)
    false
} catch (e: Throwable) {
    true
}

fun <T> coroutineObservable(
        scope: CoroutineScope = GlobalScope,
        context: CoroutineContext = EmptyCoroutineContext,
        block: suspend ProducerScope<T>.() -> Unit
) = run {
    // Fails with IllegalArgumentException at call time, before any Observable exists.
    require(context[Job] == null) {
        "Observable context cannot contain job in it." +
                "Its lifecycle should be managed via Disposable handle. Had $context"
    }
    createObservable(scope, context, block)
}

private fun <T> createObservable(
        scope: CoroutineScope,
        context: CoroutineContext,
        block: suspend ProducerScope<T>.() -> Unit
): Observable<T> =
        Observable.create(
                { it.runCoroutine(scope, context, block) },
                Emitter.BackpressureMode.BUFFER
        )

private fun <T> Emitter<T>.runCoroutine(
        scope: CoroutineScope,
        context: CoroutineContext,
        block: suspend ProducerScope<T>.() -> Unit,
) {
    // Merges the scope's context with context; a new coroutine is made per subscriber.
    val newContext = scope.newCoroutineContext(context)
    val coroutine = RxObservableCoroutine(newContext, this)
    // Registered before start, so unsubscribing even before the first emission cancels the
    // coroutine.
    setCancellation(JobCancellable(coroutine))
    coroutine.start(CoroutineStart.DEFAULT, coroutine, block)
}
