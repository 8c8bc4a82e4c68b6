/*
 * Repeatedly asks the API whether the phone has been confirmed and completes on the first response
 * whose data says confirmed, so a subscriber just waits for confirmation.
 */
package com.talnemex.v3.interactors.confirmation

import com.talnemex.api.ApiAuth
import com.talnemex.mvp.usecase.CompletableUseCase
import com.talnemex.mvp.usecase.RxUseCases
import rx.Observable
import java.util.concurrent.TimeUnit

class PhoneConfirmationPoller(val phone: String,
                              private val interval: Long = 5,
                              private val unit: TimeUnit = TimeUnit.SECONDS):
        CompletableUseCase<RxUseCases> {
    /**
     * first() stops the interval after the first confirmed response; a new ApiAuth is built for
     * each tick, and an error from a call terminates the completable.
     */
    override fun interact(params: RxUseCases) = Observable.interval(interval, unit)
            .switchMap { ApiAuth().checkUserConfirmed(phone) }
            .filter { it.data.confirmed }
            .first()
            .toSingle()
            .toCompletable()
}
