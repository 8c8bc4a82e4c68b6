/*
 * Stores the user's PIN in encoded form and gives it back once a fingerprint is recognized,
 * exposing both an RxJava Observable and a coroutine Flow for the authentication. The encoded PIN
 * lives in a string preference; `CryptoHelper` produces it when saving and decodes it with the
 * cipher from a successful authentication. Both streams check `hasSavedPin` and
 * `isFingerprintAvailable` first and create the crypto object before calling `authenticate`, so a
 * PIN must be saved through `savePinWithFingerprint` before any fingerprint prompt can start.
 * Cancelling the stream cancels the shared `CancellationSignal`.
 */
package com.talnemex.v3.utils

import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import androidx.core.os.CancellationSignal
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import com.talnemex.app.TvApplication
import com.talnemex.libcommonutils.PermissionsUtils
import com.talnemex.utils.StringPreference
import app.resources.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.channels.awaitClose
import rx.Completable
import rx.Observable
import com.talnemex.kotlin.extensions.rx.CompletableExtensions

object FingerprintManager {
    // Error code the fingerprint API reports when the operation was canceled
    private const val errorCanceledId = 5

    private val encodedPinPreference = StringPreference("encoded_pin")
    /**
     * Below API 23 this is null, so `isFingerprintAvailable` is false and saving a PIN does
     * nothing there; the lambda given to `CryptoHelper` clears the saved PIN.
     */
    private val cryptoHelper = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        CryptoHelper {
            clearPin()
        }
    } else {
        null
    }

    val isFingerprintAvailable: Boolean
        get() {
            val context = TvApplication.instance
            // A null `cryptoHelper` makes `== true` false, so older devices short-circuit before
            // `FingerprintManagerCompat` is touched.
            return if (PermissionsUtils.isPermissionGranted(context, "android.permission.USE_FINGERPRINT") && cryptoHelper?.isKeyReady() == true) {
                val fingerprintManager = FingerprintManagerCompat.from(context)
                fingerprintManager.isHardwareDetected &&
                        fingerprintManager.hasEnrolledFingerprints() &&
                        isDeviceSecure(context)
            } else {
                false
            }
        }

    /**
     * Any value other than the preference's default counts as saved.
     */
    val hasSavedPin: Boolean
        get() = isNotDefaultPin(encodedPinPreference.value)

    private fun isDeviceSecure(context: Context): Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        keyguardManager.isKeyguardSecure
    } else false

    private fun isNotDefaultPin(pin: String?): Boolean = pin != encodedPinPreference.defaultValue

    /**
     * Different encoded strings map to the same boolean, so the second `distinctUntilChanged`
     * keeps repeated `true` values from being emitted.
     */
    fun observeHasSavedPin(): Observable<Boolean> = encodedPinPreference
            .observeDistinctValues()
            .map { isNotDefaultPin(it) }
            .distinctUntilChanged()

    /**
     * If `encode` returns null, the preference keeps its old value and the Completable still
     * completes.
     */
    fun savePinWithFingerprint(pin: String): Completable = CompletableExtensions.fromAction {
        cryptoHelper?.encode(pin)?.let {
            encodedPinPreference.value = it
        }
    }

    fun clearPin() {
        encodedPinPreference.value = null
    }

    /**
     * Emits null first, then `Result` values; completes at once without emitting when no PIN is
     * saved or fingerprint is unusable.
     */
    fun subscribeForFingerprint(): Observable<Result?> =
            if (hasSavedPin && isFingerprintAvailable) {
                // A missing crypto object becomes an `IllegalStateException` error instead of an
                // empty stream.
                val cryptoObject = cryptoHelper?.createCryptoObject() ?: return Observable.error(IllegalStateException())
                val appContext = TvApplication.instance
                val cancellationSignal = CancellationSignal()
                subscribeForFingerprintInternal(appContext, cryptoObject, cancellationSignal)
                        // initial emission lets older screens show the fingerprint icon
                        .startWith(null as Result?)
                        .onErrorResumeNext {
                            subscribeForFingerprintInternal(appContext, cryptoObject, cancellationSignal)
                                    .startWith(Result.Error(appContext.getString(R.string.fingerprint_error)))
                        }
                        .retry()
                        .doOnUnsubscribe { cancellationSignal.cancel() }
            } else {
                Observable.empty()
            }

    /**
     * Returns null rather than a Flow when unavailable or when no crypto object can be made, so
     * callers must check for null; failed touches emit `Result.Error` without closing the flow.
     */
    fun observeFingerprintCode(): Flow<Result?>? =
        if (hasSavedPin && isFingerprintAvailable) {
            cryptoHelper?.createCryptoObject()?.let { cryptoObject ->
                callbackFlow {
                    val appContext = TvApplication.instance
                    val cancellationSignal = CancellationSignal()
                    val fingerprintManager = FingerprintManagerCompat.from(appContext)
                    fingerprintManager.authenticate(cryptoObject, 0, cancellationSignal,
                        object : FingerprintManagerCompat.AuthenticationCallback() {
                            override fun onAuthenticationError(errMsgId: Int, errString: CharSequence?) {
                                if (!channel.isClosedForSend) {
                                    // With `errMsgId` 5, the platform text is dropped and the
                                    // generic fingerprint error is shown; any other id with a null
                                    // `errString` also falls back to it.
                                    val message =
                                        errString?.toString()?.takeIf { errMsgId != errorCanceledId } ?: appContext.getString(
                                            R.string.fingerprint_error
                                        )
                                    channel.offer(Result.Error(message))
                                }
                            }

                            override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence?) {
                                if (!channel.isClosedForSend) {
                                    helpString?.let {
                                        channel.offer(Result.Error(it.toString()))
                                    }
                                }
                            }

                            override fun onAuthenticationFailed() {
                                if (!channel.isClosedForSend) {
                                    channel.offer(Result.Error(appContext.getString(R.string.fingerprint_error)))
                                }
                            }

                            override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult?) {
                                // The authenticated cipher decodes the stored PIN; a missing
                                // cipher or a null result means nothing is emitted.
                                val code = result?.cryptoObject?.cipher?.let {
                                    cryptoHelper!!.decode(encodedPinPreference.value, it)
                                }
                                if (!channel.isClosedForSend && code != null) {
                                    channel.offer(Result.Pin(code))
                                }
                            }
                        },
                        null
                    )
                    // Keeps the flow open until the collector cancels, then stops the fingerprint
                    // sensor.
                    awaitClose { cancellationSignal.cancel() }
                }
            }
        } else {
            null
        }

    /**
     * Each subscription starts a new `authenticate` call; success emits `Pin` and completes, while
     * a failed touch ends the stream with an error that the caller turns into a restart.
     */
    private fun subscribeForFingerprintInternal(
            context: Context,
            cryptoObject: FingerprintManagerCompat.CryptoObject,
            cancellationSignal: CancellationSignal
    ) = Observable.create<Result?> { subscriber ->
        FingerprintManagerCompat.from(TvApplication.instance).authenticate(cryptoObject, 0 /* flags */, cancellationSignal,
                object : FingerprintManagerCompat.AuthenticationCallback() {
                    override fun onAuthenticationError(errMsgId: Int, errString: CharSequence?) {
                        if (subscriber != null && !subscriber.isUnsubscribed) {
                            val message = errString?.toString()?.takeIf { errMsgId != errorCanceledId } ?: context.getString(R.string.fingerprint_error)
                            subscriber.onNext(Result.Error(message))
                        }
                    }

                    override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence?) {
                        if (helpString != null && subscriber != null && !subscriber.isUnsubscribed) {
                            subscriber.onNext(Result.Error(helpString.toString()))
                        }
                    }

                    override fun onAuthenticationFailed() {
                        if (subscriber != null && !subscriber.isUnsubscribed) {
                            subscriber.onError(Exception("Something went wrong"))
                        }
                    }

                    override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult?) {
                        val code = result?.cryptoObject?.cipher?.let {
                            cryptoHelper?.decode(encodedPinPreference.value, it)
                        }
                        if (code != null && subscriber != null && !subscriber.isUnsubscribed) {
                            subscriber.onNext(Result.Pin(code))
                            subscriber.onCompleted()
                        }
                    }
                }, null)
    }

    /**
     * `Pin` carries the decoded PIN; `Error` carries a message to show.
     */
    sealed class Result {
        data class Pin(val code: String) : Result()
        data class Error(val message: String) : Result()
    }
}
