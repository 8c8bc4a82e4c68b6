/*
 * Gives the Rx helpers of RxExtensions the names used across the app: Flow and suspend
 * conversions, value checks that fail the stream, delayed retries, scheduler setup and subscribe
 * variants. Each subscribe variant takes its error handler first, and the default handler logs
 * through DebugLog with the variant's own name. Callers can therefore pass only a trailing success
 * lambda and still see in the log which helper caught the error.
 */
package com.talnemex.kotlin.extensions.rx

import com.talnemex.utils.DebugLog
import kotlinx.coroutines.flow.Flow
import rx.Completable
import rx.Observable
import rx.Single
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/*
 * The names callers use for the subscribe/await/retry helpers of RxExtensions.kt; each one is the
 * same operation as the helper it calls.
 */

private fun logError(source: Any, name: String): (Throwable) -> Unit = { DebugLog.log(source, "$name: $it") }

/** Creates Singles from plain code. */
object Rx {
    /** The task runs on subscription; what it returns is the value, what it throws the error. */
    fun <T> single(task: () -> T): Single<T> = SingleExtensions.fromTask(task)
}

/**
 * The Flow gets the items this Observable emits, through toFlow.
 */
fun <T> Observable<T>.asFlow(): Flow<T> = toFlow()

/**
 * Suspends until the Single delivers, then returns its value or throws its error. awaitLast,
 * awaitValue and toSuspend below are the same await under other names.
 */
suspend fun <T : Any> Single<T>.awaitSingle(): T = await()

suspend fun <T : Any> Single<T>.awaitLast(): T = await()

suspend fun <T : Any> Single<T>.awaitValue(): T = await()

suspend fun <T : Any> Single<T>.toSuspend(): T = await()

/** Fails with a RuntimeException when [condition] holds for the value. */
fun <T> Single<T>.errorWhen(condition: (T) -> Boolean): Single<T> = throwIf(condition)

/**
 * Observable form of errorWhen, through the same throwIf as the Single form.
 */
fun <T> Observable<T>.errorWhen(condition: (T) -> Boolean): Observable<T> = throwIf(condition)

/** Fails with a RuntimeException when [invalid] holds for the value. */
fun <T> Single<T>.checkValid(invalid: (T) -> Boolean): Single<T> = throwIf(invalid)

/**
 * Observable form of checkValid, also through throwIf.
 */
fun <T> Observable<T>.checkValid(invalid: (T) -> Boolean): Observable<T> = throwIf(invalid)

/**
 * Passes straight to retrySingle; retryCondition receives the failure, so it can retry only chosen
 * errors.
 */
fun <T> Single<T>.retryWithDelay(
    maxRetries: Int,
    retryDelayMillis: Int,
    retryCondition: (Throwable) -> Boolean
): Single<T> = retrySingle(maxRetries, retryDelayMillis, retryCondition)

/**
 * Unlike retryWithDelay, this retryCondition takes no argument, so it cannot inspect the error
 * that caused the retry.
 */
fun <T> Observable<T>.retryDelayedOrWhenCondition(
    maxRetries: Int,
    retryDelayMillis: Int,
    retryCondition: () -> Boolean
): Observable<T> = retryObservable(maxRetries, retryDelayMillis, retryCondition)

/** Subscribes on the io scheduler and delivers on the main thread. */
fun <T> Observable<T>.applySchedulers(): Observable<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/** Errors of this source stay inside the returned Completable, and the work keeps running when the subscriber leaves. */
fun Completable.toSafe(): Completable = eagerCompletable()

/**
 * The parameters are error first, success last, so a trailing lambda becomes onNext; they are
 * swapped into Rx's subscribe(onNext, onError) order.
 */
fun <T> Observable<T>.subscribeSafely(
    onError: (Throwable) -> Unit = logError(this, "Observable.subscribeSafely"),
    onNext: (T) -> Unit
): Subscription = subscribe(onNext, onError)

/**
 * Single form with the same parameter order; the caller keeps the returned Subscription and
 * unsubscribes it to stop delivery.
 */
fun <T> Single<T>.subscribeSafely(
    onError: (Throwable) -> Unit = logError(this, "Single.subscribeSafely"),
    onSuccess: (T) -> Unit
): Subscription = subscribe(onSuccess, onError)

fun <T> Observable<T>.subscribeSafe(
    onError: (Throwable) -> Unit = logError(this, "Observable.subscribeSafe"),
    onNext: (T) -> Unit
): Subscription = subscribe(onNext, onError)

fun <T> Single<T>.subscribeSafe(
    onError: (Throwable) -> Unit = logError(this, "Single.subscribeSafe"),
    onSuccess: (T) -> Unit
): Subscription = subscribe(onSuccess, onError)

fun <T> Single<T>.subscribeWithHandlers(
    onError: (Throwable) -> Unit = logError(this, "Single.subscribeWithHandlers"),
    onSuccess: (T) -> Unit
): Subscription = subscribe(onSuccess, onError)

/**
 * Completable variants call subscribeBy, which takes the error callback first and the completion
 * callback second.
 */
fun Completable.subscribeWithHandlers(
    onFailed: (Throwable) -> Unit = logError(this, "Completable.subscribeWithHandlers"),
    onSuccess: () -> Unit
): Subscription = subscribeBy(onFailed, onSuccess)

fun Completable.subscribeByCompletion(
    onError: (Throwable) -> Unit = logError(this, "Completable.subscribeByCompletion"),
    onComplete: () -> Unit
): Subscription = subscribeBy(onError, onComplete)

fun Completable.subscribeCompletable(
    onError: (Throwable) -> Unit = logError(this, "Completable.subscribeCompletable"),
    onComplete: () -> Unit
): Subscription = subscribeBy(onError, onComplete)

fun Completable.subscribeOnComplete(
    onError: (Throwable) -> Unit = logError(this, "Completable.subscribeOnComplete"),
    onComplete: () -> Unit
): Subscription = subscribeBy(onError, onComplete)

/**
 * Despite its name, onNext runs on completion, because a Completable emits no items.
 */
fun Completable.subscribeWithCallback(
    onError: (Throwable) -> Unit = logError(this, "Completable.subscribeWithCallback"),
    onNext: () -> Unit
): Subscription = subscribeBy(onError, onNext)

/**
 * Observable variants from here on are all subscribe(onNext, onError) and differ only in the tag
 * of their default log line.
 */
fun <T> Observable<T>.subscribeObservable(
    onError: (Throwable) -> Unit = logError(this, "Observable.subscribeObservable"),
    onNext: (T) -> Unit
): Subscription = subscribe(onNext, onError)

fun <T> Observable<T>.subscribeObservableBy(
    onError: (Throwable) -> Unit = logError(this, "Observable.subscribeObservableBy"),
    onNext: (T) -> Unit
): Subscription = subscribe(onNext, onError)

fun <T> Observable<T>.subscribeTo(
    onError: (Throwable) -> Unit = logError(this, "Observable.subscribeTo"),
    onNext: (T) -> Unit
): Subscription = subscribe(onNext, onError)

fun <T> Observable<T>.subscribeWithErrorAndLifetime(
    onError: (Throwable) -> Unit = logError(this, "Observable.subscribeWithErrorAndLifetime"),
    onNext: (T) -> Unit
): Subscription = subscribe(onNext, onError)

fun <T> Observable<T>.subscribeWithErrorLogged(
    onError: (Throwable) -> Unit = logError(this, "Observable.subscribeWithErrorLogged"),
    onNext: (T) -> Unit
): Subscription = subscribe(onNext, onError)

/**
 * Single variants likewise differ only in the default log tag.
 */
fun <T> Single<T>.subscribeSingle(
    onError: (Throwable) -> Unit = logError(this, "Single.subscribeSingle"),
    onSuccess: (T) -> Unit
): Subscription = subscribe(onSuccess, onError)

fun <T> Single<T>.subscribeSingleBy(
    onError: (Throwable) -> Unit = logError(this, "Single.subscribeSingleBy"),
    onSuccess: (T) -> Unit
): Subscription = subscribe(onSuccess, onError)

fun <T> Single<T>.subscribeResultBy(
    onError: (Throwable) -> Unit = logError(this, "Single.subscribeResultBy"),
    onSuccess: (T) -> Unit
): Subscription = subscribe(onSuccess, onError)

fun <T> Observable<T>.subscribeResultBy(
    onError: (Throwable) -> Unit = logError(this, "Observable.subscribeResultBy"),
    onNext: (T) -> Unit
): Subscription = subscribe(onNext, onError)
