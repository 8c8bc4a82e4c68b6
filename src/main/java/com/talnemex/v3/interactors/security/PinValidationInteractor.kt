package com.talnemex.v3.interactors.security

import com.talnemex.mvp.usecase.ObservableUseCase
import com.talnemex.v3.entities.PinCodeManager
import rx.Single

class PinValidationInteractor : ObservableUseCase<Boolean, String> {

    /**
     * Emits PinCodeManager's verdict for the entered PIN.
     */
    override fun execute(params: String): Single<Boolean> = PinCodeManager.verifyPin(params)
}
