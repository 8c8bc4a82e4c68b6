package com.talnemex.v3.interactors.security

import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.mvp.usecase.SingleUseCase
import com.talnemex.v3.utils.FingerprintManager
import com.talnemex.v3.utils.FingerprintManager.FingerprintResult
import rx.Observable

class ObserveFingerprintInteractor : SingleUseCase<FingerprintResult, RxUseCases> {

    /**
     * Emits each fingerprint result from FingerprintManager without mapping or filtering.
     */
    override fun execute(params: RxUseCases): Observable<FingerprintResult> = FingerprintManager.subscribeForFingerprint()
}
