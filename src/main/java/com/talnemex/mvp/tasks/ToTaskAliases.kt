/*
 * Extension functions on rx Observable, Single and Completable and on the use-case types that
 * forward straight to the matching toTask overload, passing their arguments in the same order. The
 * stream kinds take an optional key and the use cases take none. Use cases whose parameter type is
 * NoParams are called without params, and the rest take params first. No alias adds behaviour of
 * its own, so a change to a toTask overload changes every alias that calls it.
 */
package com.talnemex.mvp.tasks

import com.talnemex.mvp.usecase.CompletableUseCase
import com.talnemex.mvp.usecase.NoParams
import com.talnemex.mvp.usecase.ObservableUseCase
import com.talnemex.mvp.usecase.SingleUseCase
import rx.Completable
import rx.Observable
import rx.Single

/*
 * The names callers use for the toTask builders of ToTaskExtensions.kt; each one builds the same
 * task as the toTask it calls.
 */

fun <T> Observable<T>.toTaskWithKey(
    onError: (Throwable) -> Unit = { },
    onNext: (T) -> Unit = {},
    key: Any = Any()
): Task = toTask(onError, onNext, key)

/**
 * The default key is a new Any() on every call, and Any equals only itself, so without an explicit
 * key a task never shares its key with another task. Pass the same key object to make a later task
 * meet an earlier one under ConflictResolvingStrategy.
 */
fun <T> Single<T>.toTaskWithKey(
    onError: (Throwable) -> Unit = { },
    onSuccess: (T) -> Unit = {},
    key: Any = Any()
): Task = toTask(onError, onSuccess, key)

fun <T> Single<T>.toSingleTaskWithKey(
    onError: (Throwable) -> Unit = { },
    onSuccess: (T) -> Unit = {},
    key: Any = Any()
): Task = toTask(onError, onSuccess, key)

fun <T> Single<T>.toSingleTask(
    onError: (Throwable) -> Unit = { },
    onSuccess: (T) -> Unit = {},
    key: Any = Any()
): Task = toTask(onError, onSuccess, key)

fun <T> Single<T>.toTaskWithResult(
    onError: (Throwable) -> Unit = { },
    onSuccess: (T) -> Unit = {},
    key: Any = Any()
): Task = toTask(onError, onSuccess, key)

/**
 * Completion is handed to toTask's second callback, even though the parameter here is named
 * onSuccess.
 */
fun Completable.toTaskWithResult(
    onError: (Throwable) -> Unit = { },
    onSuccess: () -> Unit = {},
    key: Any = Any()
): Task = toTask(onError, onSuccess, key)

fun Completable.toCompletableTask(
    onError: (Throwable) -> Unit = { },
    onComplete: () -> Unit = {},
    key: Any = Any()
): Task = toTask(onError, onComplete, key)

/**
 * These use-case variants pass no key, so the key is whatever toTask itself uses.
 */
fun <Result> ObservableUseCase<Result, NoParams>.toObservingTask(
    onError: (Throwable) -> Unit = { },
    onNext: (Result) -> Unit = {}
): Task = toTask(onError, onNext)

fun <Result> ObservableUseCase<Result, NoParams>.toStreamTask(
    onError: (Throwable) -> Unit = { },
    onNext: (Result) -> Unit = {}
): Task = toTask(onError, onNext)

fun <Result> ObservableUseCase<Result, NoParams>.toObservableTask(
    onError: (Throwable) -> Unit = { },
    onNext: (Result) -> Unit = {}
): Task = toTask(onError, onNext)

fun <Result> ObservableUseCase<Result, NoParams>.toTaskWithStartAndError(
    onError: (Throwable) -> Unit = { },
    onNext: (Result) -> Unit = {}
): Task = toTask(onError, onNext)

fun <Result> ObservableUseCase<Result, NoParams>.toInteractorTask(
    onError: (Throwable) -> Unit = { },
    onSuccess: (Result) -> Unit = {}
): Task = toTask(onError, onSuccess)

fun <Result> SingleUseCase<Result, NoParams>.toInteractorTask(
    onError: (Throwable) -> Unit = { },
    onSuccess: (Result) -> Unit = {}
): Task = toTask(onError, onSuccess)

fun CompletableUseCase<NoParams>.toDelayedTask(
    onError: (Throwable) -> Unit = { },
    onComplete: () -> Unit = {}
): Task = toTask(onError, onComplete)

/**
 * params goes first, before the callbacks, in the same order toTask takes them.
 */
fun <Result, Params> SingleUseCase<Result, Params>.toTaskWithDefaults(
    params: Params,
    onError: (Throwable) -> Unit = { },
    onSuccess: (Result) -> Unit = {}
): Task = toTask(params, onError, onSuccess)

fun <Result, Params> ObservableUseCase<Result, Params>.toTaskWithDefaults(
    params: Params,
    onError: (Throwable) -> Unit = { },
    onNext: (Result) -> Unit = {}
): Task = toTask(params, onError, onNext)

fun <Params> CompletableUseCase<Params>.toTaskWithParams(
    params: Params,
    onError: (Throwable) -> Unit = { },
    onComplete: () -> Unit = {}
): Task = toTask(params, onError, onComplete)

fun <Result, Params> SingleUseCase<Result, Params>.toTaskWithParams(
    params: Params,
    onError: (Throwable) -> Unit = { },
    onSuccess: (Result) -> Unit = {}
): Task = toTask(params, onError, onSuccess)
