/*
 * Confirms a user's phone with the given code through ApiAuth, exposing only completion or an
 * error.
 */
package com.talnemex.v3.interactors.auth

import com.talnemex.analytics.AnalyticsTracker
import com.talnemex.api.ApiAuth
import com.talnemex.mvp.usecase.CompletableUseCase
import rx.Completable

class ConfirmUserInteractor : CompletableUseCase<ConfirmUserInteractor.Params> {

    override fun execute(params: Params): Completable =
        ApiAuth().confirmUser2(params.phone, params.code)
            .doOnCompleted { AnalyticsTracker.trackAccountConfirmation() }

    data class Params(val phone: String, val code: String)
}
