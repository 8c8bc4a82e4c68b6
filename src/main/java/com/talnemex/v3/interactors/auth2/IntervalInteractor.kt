/*
 * Emits an increasing Long counter every interval (one second by default), with downstream
 * delivery moved to the io scheduler; params are not read.
 */
package com.talnemex.v3.interactors.auth2

import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.mvp.usecase.ObservableUseCase
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.schedulers.Schedulers

class IntervalInteractor(
    private val interval: Long = 1,
    private val unit: TimeUnit = TimeUnit.SECONDS
) : ObservableUseCase<Long, RxUseCases> {

    override fun interact(params: RxUseCases): Observable<Long> =
        Observable.interval(interval, unit).observeOn(Schedulers.io())
}
