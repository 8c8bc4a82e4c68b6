/*
 * Checks the entered PIN and emits whether it matches.
 */
package com.talnemex.v3.interactors.security

import com.talnemex.mvp.usecase.SingleUseCase
import com.talnemex.v3.entities.PinCodeManager
import rx.Single

class PinValidationInteractor : SingleUseCase<Boolean, String> {

    override fun execute(params: String): Single<Boolean> = PinCodeManager.verifyPin(params)
}
