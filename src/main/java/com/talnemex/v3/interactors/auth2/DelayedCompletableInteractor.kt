/*
 * Produces a Completable that finishes after the configured delay, subscribed on the computation
 * scheduler; the params argument is not read.
 */
package com.talnemex.v3.interactors.auth2

import com.talnemex.mvp.usecase.CompletableUseCase
import com.talnemex.mvp.usecase.RxUseCases
import java.util.concurrent.TimeUnit
import rx.Completable
import rx.schedulers.Schedulers

class DelayedCompletableInteractor(
    private val delayMillis: Long,
    private val unit: TimeUnit
) : CompletableUseCase<RxUseCases> {

    override fun interact(params: RxUseCases): Completable = Completable.complete()
        .delay(delayMillis, unit)
        .subscribeOn(Schedulers.computation())
}
