/*
 * Wipes any PIN saved behind the fingerprint and reports completion; the params value is not used.
 */
package com.talnemex.v3.interactors.security

import com.talnemex.mvp.usecase.CompletableUseCase
import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.v3.utils.FingerprintManager
import rx.Completable

class ClearFingerprintPinInteractor : CompletableUseCase<RxUseCases> {
    override fun execute(params: RxUseCases): Completable {
        // Happens at once when execute is called, not when the result is subscribed to.
        FingerprintManager.clearPin()
        return Completable.complete()
    }
}
