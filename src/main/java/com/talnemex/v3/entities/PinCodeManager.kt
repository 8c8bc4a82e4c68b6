/*
 * Tracks when the PIN was last verified and decides, from the security settings, whether a PIN
 * prompt is needed. verifyPin stores a successful check as a timestamp and pushes it to a subject.
 * Observers turn that timestamp into a stream that stays "verified" until the ten-minute window
 * ends. resetPinVerification clears the timestamp so the next check asks again.
 */
package com.talnemex.v3.entities

import com.talnemex.api.ApiUser
import com.talnemex.api.util.OneItemResponse
import com.talnemex.data.PinCodeValidityData
import com.talnemex.v3.items.SecuritySettings

import java.util.concurrent.TimeUnit

import rx.Observable
import rx.Single
import rx.subjects.BehaviorSubject

object PinCodeManager {
    private var lastPinVerification = 0L
    private var pinVerificationTimeout = TimeUnit.MINUTES.toMillis(10)

    private val lastPinVerificationSubject = BehaviorSubject.create(lastPinVerification)

    private fun isPinEnabled(settings: SecuritySettings?) =
        settings != null && settings.pinEnabled

    /**
     * Reactively a PIN is required only when both the PIN and parental control are enabled and no
     * recent verification exists. isPinRequired, by contrast, checks only pinEnabled.
     */
    private fun observePinRequiredFor(settings: SecuritySettings?): Observable<Boolean> =
        when {
            settings != null
                    && settings.pinEnabled
                    && settings.parentalControlEnabled -> observeIsPinVerifiedRecently().map { !it }

            else -> Observable.just(false)
        }

    /**
     * Suppose verification happens at t and the check runs at t+4 min. The remaining 6 min is
     * emitted as true now, then false after 6 min. switchMap drops that pending false when a newer
     * timestamp arrives.
     */
    private fun observeIsPinVerifiedRecently(): Observable<Boolean> =
        lastPinVerificationSubject.switchMap { lastVerificationTime ->
            val nextExpectedVerificationTimeout =
                lastVerificationTime + pinVerificationTimeout - System.currentTimeMillis()
            if (nextExpectedVerificationTimeout > 0)
                Observable.just(false).delay(nextExpectedVerificationTimeout, TimeUnit.MILLISECONDS).startWith(true)
            else
                Observable.just(false)
        }

    fun isPinRequired(): Single<Boolean> =
        when {
            isVerifiedRecently() -> Single.just(false)
            else -> SecurityManager.getSecuritySettings().map { isPinEnabled(it) }
        }

    /**
     * A reset stores 0, which makes this false, so the next isPinRequired call falls through to
     * the security settings.
     */
    fun isVerifiedRecently() = lastPinVerification + pinVerificationTimeout >= System.currentTimeMillis()

    fun observePinRequired(): Observable<Boolean> =
        SecurityManager.observeSecuritySettings().switchMap { observePinRequiredFor(it) }

    private fun extractValid(response: OneItemResponse<PinCodeValidityData>) =
        response.data.valid

    /**
     * An invalid PIN leaves the timestamp untouched, so an earlier successful verification stays
     * in effect.
     */
    private fun onPinValid(valid: Boolean) {
        if (valid) {
            lastPinVerification = System.currentTimeMillis()
            lastPinVerificationSubject.onNext(lastPinVerification)
        }
    }

    fun resetPinVerification() {
        lastPinVerification = 0L
        lastPinVerificationSubject.onNext(lastPinVerification)
    }

    fun verifyPin(pin: String): Single<Boolean> =
        ApiUser().validatePin(pin)
            .map { response -> extractValid(response) }
            .doOnSuccess { onPinValid(it) }
}
