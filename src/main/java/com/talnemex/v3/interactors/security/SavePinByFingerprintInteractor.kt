/*
 * Stores the given PIN behind fingerprint authentication and exposes only completion.
 */
package com.talnemex.v3.interactors.security

import com.talnemex.mvp.usecase.CompletableUseCase
import com.talnemex.v3.utils.FingerprintManager
import rx.Completable

class SavePinByFingerprintInteractor : CompletableUseCase<String> {
    override fun execute(params: String): Completable = FingerprintManager.savePinWithFingerprint(params)
}
