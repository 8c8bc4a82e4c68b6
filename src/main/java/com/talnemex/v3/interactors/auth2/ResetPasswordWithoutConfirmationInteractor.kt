/*
 * Calls the reset without a confirmation code, passing the phone and the params string, and logs
 * the same analytics event only once the call completes.
 */
package com.talnemex.v3.interactors.auth2

import com.talnemex.analytics.AnalyticsTracker
import com.talnemex.api.ApiAuth
import com.talnemex.mvp.usecase.CompletableUseCase
import rx.Completable

class ResetPasswordWithoutConfirmationInteractor(
    private val phone: String
) : CompletableUseCase<String> {

    override fun interact(params: String): Completable = ApiAuth()
        .resetPasswordWithoutConfirmation(phone, params)
        .doOnCompleted { trackPasswordReset() }

    private fun trackPasswordReset() = AnalyticsTracker.trackPasswordReset()
}
