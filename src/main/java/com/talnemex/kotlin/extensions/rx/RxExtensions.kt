/*
 * Extension helpers that bridge RxJava 1 types with coroutines and flows and shorten common
 * subscribe, retry and threading patterns. Retry helpers feed retryWhen a per-subscription error
 * stream that answers each error with a delay timer or a rethrow. Other helpers map between
 * Single, Observable and Flow, and unsubscribe when the coroutine side cancels.
 */
package com.talnemex.kotlin.extensions.rx

import com.talnemex.utils.DebugLog
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.rx1.rxObservable
import kotlinx.coroutines.suspendCancellableCoroutine
import rx.Completable
import rx.Observable
import rx.Single
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

fun <T> Observable<T>.retryObservable(
    maxRetries: Int,
    retryDelayMillis: Int,
    retryCondition: () -> Boolean
): Observable<T> =
    retryWhen { error -> error.retryObservableErrors(maxRetries, retryDelayMillis, retryCondition) }

private fun Observable<out Throwable>.retryObservableErrors(
    maxRetries: Int,
    retryDelayMillis: Int,
    retryCondition: () -> Boolean
): Observable<*> {
    // The counter lives in the closure, so it counts errors across every retry of one
    // subscription.
    var retry = 0
    return flatMap { error ->
        if (++retry < maxRetries || retryCondition()) {
            // The timer's single emission makes retryWhen resubscribe after the delay.
            Observable.timer(
                retryDelayMillis.toLong(),
                TimeUnit.MILLISECONDS
            )
        } else {
            // Passing the error on ends retrying and fails the downstream.
            Observable.error(error)
        }
    }
}

fun <T> Single<T>.retrySingle(
    maxRetries: Int,
    retryDelayMillis: Int,
    retryCondition: (Throwable) -> Boolean
): Single<T> =
    retryWhen { error -> error.retrySingleErrors(retryCondition, maxRetries, retryDelayMillis) }

private fun Observable<out Throwable>.retrySingleErrors(
    retryCondition: (Throwable) -> Boolean,
    maxRetries: Int,
    retryDelayMillis: Int
): Observable<*> {
    var retry = 0
    return flatMap { error ->
        if (retryCondition(error) && ++retry < maxRetries) {
            Observable.timer(
                retryDelayMillis.toLong(),
                TimeUnit.MILLISECONDS
            )
        } else {
            Observable.error(error)
        }
    }
}

fun <T> Observable<T>.subscribeAsyncOnMain(
    onError: (Throwable) -> Unit = { DebugLog.logException(this, it) },
    onNext: (T) -> Unit
): Subscription =
    subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(onNext, onError)

fun Completable.subscribeBy(
    onError: (Throwable) -> Unit = { DebugLog.log(this, "Completable.subscribeBy: $it") },
    onComplete: () -> Unit
): Subscription = subscribe(
    { onComplete() },
    { onError(it) })

fun <T> Observable<T>.subscribeBy(
    onError: (Throwable) -> Unit = { DebugLog.log(this, "Observable.subscribeBy: $it") },
    onNext: (T) -> Unit
): Subscription = subscribe(onNext, onError)

fun <T : Any> Single<T>.subscribeBy(
    onError: (Throwable) -> Unit = { DebugLog.log(this, "Single.subscribeBy: $it") },
    onSuccess: (T) -> Unit
): Subscription = subscribe(onSuccess, onError)

suspend fun <T : Any> Single<T>.await(): T = suspendCancellableCoroutine { continuation ->
    this.subscribeBy(
        {
            DebugLog.log(this, "Exception into await: $it")
            // The failure is rethrown from the suspended await call.
            continuation.resumeWithException(it)
        },
        { continuation.resume(it) }
    ).apply {
        // Cancelling the coroutine unsubscribes from the Single so the source stops.
        continuation.invokeOnCancellation {
            if (!isUnsubscribed) unsubscribe()
        }
    }
}

fun <T> Observable<T>.throwIf(condition: (T) -> Boolean): Observable<T> =
    map { data ->
        if (condition(data)) {
            // Thrown inside map, this reaches subscribers as an onError carrying a
            // RuntimeException with no message.
            throw RuntimeException()
        }
        data
    }

fun <T> Single<T>.throwIf(condition: (T) -> Boolean): Single<T> =
    map { data ->
        if (condition(data)) {
            throw RuntimeException()
        }
        data
    }

fun <T> Observable<T>.toFlow(): Flow<T> = channelFlow {
    val subscription = subscribe(
        { offer(it) },
        { close(it) },
        { close() }
    )
    // Keeps the flow open until the observable terminates or the collector cancels, then
    // unsubscribes.
    awaitClose {
        if (!subscription.isUnsubscribed) {
            subscription.unsubscribe()
        }
    }
}

fun <T> Observable<T?>.filterNotNull(): Observable<T> =
    filter { it != null }.map { it as T }

fun <T> flowAsObservable(scope: CoroutineScope = GlobalScope, block: suspend () -> Flow<T>
): Observable<T> {
    return scope.rxObservable {
        // Errors and normal completion both close the rx channel, ending the returned Observable
        // with the same cause.
        block()
            .onCompletion { channel.close(it) }
            .onEach { channel.offer(it) }
            .catch { channel.close(it) }
            .collect()
    }
}

// The task is started when the returned completable is subscribed to; its errors are ignored there.
inline fun Completable.eagerCompletable(): Completable = with(toObservable<Any>().share()) {
    // share lets both subscriptions run the source once; the inner subscription swallows errors so
    // only the outer subscriber sees them.
    toCompletable().doOnSubscribe { onErrorReturn { Any() }.subscribe() }
}
