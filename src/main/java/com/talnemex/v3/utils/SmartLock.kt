/*
 * Wraps the Play services Credentials API so the app can read and save phone/password credentials
 * as RxJava Singles. Both requestCredentials and saveCredentials first check the `available` flag.
 * They then turn the client's Task into a Single with fromTask and map success to Result.Completed
 * and failure through Result.fromException. Neither public call ever emits an error: a failure
 * becomes either an empty Completed or a ResolutionRequired. The caller resolves a
 * ResolutionRequired with Resolvable.resolve(activity), and the result intent that comes back can
 * be read with getCredentialFromIntent.
 */
package com.talnemex.v3.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import app.core.res.R
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialRequest
import com.google.android.gms.auth.api.credentials.CredentialRequestResponse
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.CredentialsClient
import com.google.android.gms.auth.api.credentials.CredentialsOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.tasks.Task
import com.talnemex.utils.DebugLog
import com.talnemex.utils.Log
import rx.Single

open class SmartLock(val context: Context) {

    companion object {
        private const val TAG = "SmartLock"

        /**
         * Any availability result other than SUCCESS counts as missing, which switches Smart Lock
         * off for the whole instance.
         */
        private fun hasPlayServices(context: Context): Boolean =
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS

        // Status codes that can be resolved by starting the exception's resolution
        private fun isResolvableCode(exception: ResolvableApiException) =
            listOf(
                5,
                4,
                6
            ).contains(
                exception.statusCode
            )

        /**
         * Single.create runs once per subscription, so each subscriber adds its own completion
         * listener to the same Task. The Task's work was already started by the client call that
         * produced it, not by subscribing.
         */
        private fun <T> fromTask(task: Task<T>): Single<T> {
            return Single.create { subscriber ->
                task.addOnCompleteListener {
                    if (DebugLog.isEnabled()) {
                        DebugLog.debug(TAG, "complete: isSuccessful = ${it.isSuccessful}, isUnsubscribed = ${subscriber.isUnsubscribed}")
                    }
                    if (it.isSuccessful)
                        subscriber.onSuccess(it.result)
                    else subscriber.onError(it.exception)
                }
            }
        }

        /**
         * Reads the credential parcel from an activity result intent after a resolution. A null
         * intent or a missing extra both give null.
         */
        fun getCredentialFromIntent(data: Intent?): UserCredentials? {
            val credential = data?.getParcelableExtra<Credential>("com.google.android.gms.credentials.Credential")
            return credential?.let { UserCredentials.fromCredential(credential) }
        }
    }

    /**
     * Built lazily, so the client is only created when a request or save actually runs, which
     * happens only while `available` is true.
     */
    private val credentialClient: CredentialsClient by lazy {
        Credentials.getClient(
            context,
            CredentialsOptions.Builder().forceEnableSaveDialog().build()
        )
    }

    /**
     * Computed once at construction, so later changes to Play services state are not seen by this
     * instance.
     */
    private val available = hasPlayServices(context) && context.resources.getBoolean(
        R.bool.smart_lock_enabled
    )

    /**
     * Completed with null data can mean three things: Smart Lock is unavailable, no credential was
     * returned, or a failure that cannot be resolved.
     */
    open fun requestCredentials(): Single<Result<UserCredentials>> {
        return if (available) {
            val request = CredentialRequest.Builder().setPasswordLoginSupported(true).build()
            fromTask(credentialClient.request(request))
                .map { mapCredentialResult(it) }
                .onErrorReturn { mapCredentialError(it) }
        } else Single.just(Result.Completed())
    }


    open fun saveCredentials(
        phone: String,
        password: String,
        pictureUri: String? = null
    ): Single<Result<Unit>> {
        return if (available) {
            // The phone number becomes the credential id. The picture URI is parsed only when one
            // is given.
            val credential = Credential.Builder(phone).setPassword(password)
                .apply {
                    pictureUri?.let { setProfilePictureUri(Uri.parse(pictureUri)) }
                }
                .build()
            return fromTask(credentialClient.save(credential))
                .map { mapSaveResult(it) }
                .onErrorReturn { mapSaveError(it) }
        } else Single.just(Result.Completed())
    }

    /**
     * A null response or a null credential inside it both yield Completed(null).
     */
    private fun mapCredentialResult(response: CredentialRequestResponse?): Result<UserCredentials> {
        if (DebugLog.isEnabled()) {
            DebugLog.debug(TAG, "credentials received: ${response?.credential != null}")
        }
        return Result.Completed(
            UserCredentials.fromCredential(
                response?.credential
            )
        )
    }

    private fun mapCredentialError(error: Throwable?): Result<UserCredentials> {
        if (DebugLog.isEnabled()) {
            DebugLog.debug(TAG, "credentials error: ${error?.localizedMessage}")
        }
        return Result.fromException(error)
    }

    private fun mapSaveResult(value: Void?): Result<Unit> {
        if (DebugLog.isEnabled()) {
            DebugLog.debug(TAG, "credentials saved")
        }
        return Result.Completed()
    }

    private fun mapSaveError(error: Throwable?) = Result.fromException<Unit>(error)

    sealed class Result<out T> {
        companion object {
            /**
             * For example, a ResolvableApiException with statusCode 6 becomes ResolutionRequired,
             * while the same exception with any code outside the list, any other exception type,
             * or null becomes Completed with no data.
             */
            fun <T> fromException(throwable: Throwable?): Result<T> {
                return if (throwable != null) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.debug(TAG, "exception: $throwable")
                    }
                    if (throwable is ResolvableApiException && isResolvableCode(
                            throwable
                        )
                    ) {
                        ResolutionRequired(
                            Resolvable(
                                throwable
                            )
                        )
                    } else Completed()
                } else Completed()
            }
        }

        data class Completed<T>(val data: T? = null) : Result<T>()
        data class ResolutionRequired<T>(val resolvable: Resolvable) : Result<T>()
    }

    /**
     * The status code check is repeated before starting the resolution. The statusCode is passed
     * as the request code, so the activity's result callback receives that same number. A failure
     * to start is logged and not rethrown.
     */
    data class Resolvable(private val exception: ResolvableApiException) {
        fun resolve(activity: Activity) {
            if (isResolvableCode(exception)) {
                try {
                    exception.startResolutionForResult(activity, exception.statusCode)
                } catch (error: Throwable) {
                    Log.errorFor(this, error)
                }
            }
        }
    }

    data class UserCredentials(val phone: String, val password: String) {
        companion object {
            fun fromCredential(credential: Credential?): UserCredentials? =
                credential?.let {
                    // The credential id becomes the phone, and a missing password becomes an empty
                    // string.
                    UserCredentials(it.id, it.password ?: "")
                }
        }

    }
}
