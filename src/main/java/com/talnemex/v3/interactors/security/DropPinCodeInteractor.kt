/*
 * Checks the PIN and password with the server, and on success clears the fingerprint PIN and the
 * cached security settings.
 */
package com.talnemex.v3.interactors.security

import com.talnemex.api.ApiUser
import com.talnemex.mvp.usecase.CompletableUseCase
import com.talnemex.v3.items.DropPinCodeParams
import com.talnemex.v3.entities.SecurityManager
import com.talnemex.v3.utils.FingerprintManager
import rx.Completable

class DropPinCodeInteractor : CompletableUseCase<DropPinCodeParams> {

    override fun execute(params: DropPinCodeParams): Completable =
            ApiUser().verifyPassword(params.pin, params.password).toCompletable()
                    .doOnCompleted {
                        FingerprintManager.clearPin()
                        SecurityManager.invalidateSettingsCache()
                    }
}
