/*
 * Sends the phone, the code and the params string to the reset-password API call, and records the
 * analytics event only after that call completes successfully.
 */
package com.talnemex.v3.interactors.auth2

import com.talnemex.analytics.AnalyticsTracker
import com.talnemex.api.ApiAuth
import com.talnemex.mvp.usecase.CompletableUseCase
import rx.Completable

class ResetPasswordInteractor(
    private val phone: String,
    private val code: String
) : CompletableUseCase<String> {

    override fun interact(params: String): Completable = ApiAuth()
        .resetPassword(phone, code, params)
        .doOnCompleted { trackPasswordReset() }

    private fun trackPasswordReset() = AnalyticsTracker.trackPasswordReset()
}
