/*
 * Asks ApiAuth to resend a confirmation for the given string and discards the response, exposing
 * only completion or an error.
 */
package com.talnemex.v3.interactors.auth

import com.talnemex.api.ApiAuth
import com.talnemex.mvp.usecase.CompletableUseCase
import rx.Completable

class ResendConfirmationInteractor : CompletableUseCase<String> {

    override fun execute(params: String): Completable =
        ApiAuth().resendConfirmation(params).toCompletable()
}
