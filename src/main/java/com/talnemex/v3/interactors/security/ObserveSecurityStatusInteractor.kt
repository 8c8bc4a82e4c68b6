/*
 * Combines the security settings stream with the saved-fingerprint-PIN stream into one status
 * value, emitting again whenever either source emits.
 */
package com.talnemex.v3.interactors.security

import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.mvp.usecase.ObservableUseCase
import com.talnemex.v3.entities.SecurityManager
import com.talnemex.v3.items.SecurityStatus
import com.talnemex.v3.utils.FingerprintManager
import rx.Observable

class ObserveSecurityStatusInteractor : ObservableUseCase<SecurityStatus, RxUseCases> {

    /**
     * combineLatest emits nothing until both streams have emitted at least once, then re-emits on
     * each change from either source.
     */
    override fun execute(params: RxUseCases): Observable<SecurityStatus> =
            Observable.combineLatest(
                    SecurityManager.observeSecuritySettings(),
                    FingerprintManager.observeHasSavedPin()
            ) { settings, pinSaved ->
                SecurityStatus(
                        pinEnabled = settings?.pinEnabled ?: false,
                        parentalControlEnabled = settings?.parentalControlEnabled ?: false,
                        parentalControlChangeSupported = settings?.parentalControlChangeSupported
                                ?: false,
                        fingerprintAvailable = FingerprintManager.isFingerprintAvailable,
                        fingerprintEnabled = pinSaved
                )
            }
}
