/*
 * Polls the reset-validation call every interval, 5 seconds by default, and completes once a
 * response reports the reset allowed; while no response allows it, polling goes on.
 */
package com.talnemex.v3.interactors.confirmation

import com.talnemex.api.ApiAuth
import com.talnemex.mvp.usecase.CompletableUseCase
import com.talnemex.mvp.usecase.RxUseCases
import rx.Observable
import java.util.concurrent.TimeUnit

class PasswordResetPoller(val phone: String,
                          private val interval: Long = 5,
                          private val unit: TimeUnit = TimeUnit.SECONDS):
        CompletableUseCase<RxUseCases> {
    /**
     * The first call starts one interval after subscription; switchMap drops a call still pending
     * at the next tick, and any error from a call ends polling.
     */
    override fun interact(params: RxUseCases) = Observable.interval(interval, unit)
            .switchMap { ApiAuth().validatePasswordResetCall(phone) }
            .filter { it.data.allowed }
            .first()
            .toSingle()
            .toCompletable()
}
