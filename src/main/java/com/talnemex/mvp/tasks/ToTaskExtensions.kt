/*
 * Turns use cases and raw RxJava Completable, Single and Observable sources into Tasks, choosing
 * the task wrapper by source type. Use-case overloads call execute right away, with the given
 * params or a new NoParams, and use the use case instance itself as the task key. Raw-source
 * overloads instead accept an explicit key. Both the error and result callbacks default to no-ops.
 */
package com.talnemex.mvp.tasks

import com.talnemex.mvp.usecase.CompletableUseCase
import com.talnemex.mvp.usecase.NoParams
import com.talnemex.mvp.usecase.ObservableUseCase
import com.talnemex.mvp.usecase.SingleUseCase
import rx.Completable
import rx.Observable
import rx.Single

/**
 * Callbacks are given in a different order than RxTask's constructor takes them: onComplete
 * becomes its success callback and onError goes last.
 */
fun <Params> CompletableUseCase<Params>.toTask(
    params: Params,
    onError: (Throwable) -> Unit = { },
    onComplete: () -> Unit = {}
): Task = RxTask(this, this.execute(params), onComplete, onError)

fun <Result, Params> ObservableUseCase<Result, Params>.toTask(
    params: Params,
    onError: (Throwable) -> Unit = { },
    onNext: (Result) -> Unit = {}
): Task = RxObservableTask(this, this.execute(params), onNext, onError)

fun <Result, Params> SingleUseCase<Result, Params>.toTask(
    params: Params,
    onError: (Throwable) -> Unit = { },
    onSuccess: (Result) -> Unit = {}
): Task = RxSingleTask(this, this.execute(params), onSuccess, onError)

fun <Result> SingleUseCase<Result, NoParams>.toTask(
    onError: (Throwable) -> Unit = { },
    onSuccess: (Result) -> Unit = {}
): Task = RxSingleTask(this, this.execute(NoParams()), onSuccess, onError)

fun <Result> ObservableUseCase<Result, NoParams>.toTask(
    onError: (Throwable) -> Unit = { },
    onNext: (Result) -> Unit = {}
): Task = RxObservableTask(this, this.execute(NoParams()), onNext, onError)

fun CompletableUseCase<NoParams>.toTask(
    onError: (Throwable) -> Unit = { },
    onComplete: () -> Unit = {}
): Task = RxTask(this, this.execute(NoParams()), onComplete, onError)

/**
 * The default key is a new Any for each call, compared by identity, so it matches no other task's
 * key unless one is passed explicitly.
 */
fun <T> Single<T>.toTask(
    onError: (Throwable) -> Unit = { },
    onSuccess: (T) -> Unit = {},
    key: Any = Any()
): Task = RxSingleTask(key, this, onSuccess, onError)

fun <T> Observable<T>.toTask(
    onError: (Throwable) -> Unit = { },
    onNext: (T) -> Unit = {},
    key: Any = Any()
): Task = RxObservableTask(key, this, onNext, onError)

fun Completable.toTask(
    onError: (Throwable) -> Unit = { },
    onComplete: () -> Unit = {},
    key: Any = Any()
): Task = RxTask(key, this, onComplete, onError)
