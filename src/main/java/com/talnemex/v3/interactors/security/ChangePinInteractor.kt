/*
 * Changes the PIN on the server and then, if a fingerprint-saved PIN exists, re-saves the new PIN
 * there so both copies stay in step.
 */
package com.talnemex.v3.interactors.security

import com.talnemex.api.ApiUser
import com.talnemex.mvp.usecase.CompletableUseCase
import com.talnemex.v3.items.PinChange
import com.talnemex.v3.utils.FingerprintManager
import rx.Completable

class ChangePinInteractor : CompletableUseCase<PinChange> {
    private val savePin = SavePinByFingerprintInteractor()

    override fun execute(params: PinChange): Completable {
        // Read when execute is called, before the request runs, so a fingerprint save made later
        // is not seen by this call.
        val needSavePinByFingerprint = FingerprintManager.hasSavedPin
        return ApiUser().changePin(
                params.oldPin,
                params.currentPin,
                params.newPin
        )
                .flatMapCompletable {
                    when {
                        // Runs only after the server change succeeds; if the server call fails,
                        // the stored fingerprint PIN is left untouched.
                        needSavePinByFingerprint -> savePin.execute(params.newPin)
                        else -> Completable.complete()
                    }
                }
    }
}
