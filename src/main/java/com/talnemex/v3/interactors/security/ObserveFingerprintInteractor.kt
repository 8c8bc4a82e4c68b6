/*
 * Passes the fingerprint manager's stream through as a use case, so each emission is a result or
 * null.
 */
package com.talnemex.v3.interactors.security

import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.mvp.usecase.ObservableUseCase
import com.talnemex.v3.utils.FingerprintManager
import com.talnemex.v3.utils.FingerprintManager.Result
import rx.Observable

class ObserveFingerprintInteractor : ObservableUseCase<Result?, RxUseCases> {

    override fun execute(params: RxUseCases): Observable<Result?> = FingerprintManager.subscribeForFingerprint()
}
