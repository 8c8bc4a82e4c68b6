/*
 * Wraps SmartLock so credentials are fetched once and resolution prompts are not repeated: a
 * loaded login is cached and returned afterwards without a call, and after a ResolutionRequired
 * result later requests or saves return an empty Completed instead of reaching SmartLock again.
 */
package com.talnemex.v3.utils

import android.content.Context
import rx.Single

class SmartLockHelper(context: Context) : SmartLock(context) {
    private var cachedCredentials: SmartLock.UserCredentials? = null
    private var saveErrorResolutionRequested = false
    private var getErrorResolutionRequested = false

    override fun requestCredentials(): Single<Result<UserCredentials>> {
        val creds = cachedCredentials
        return when {
            creds != null -> Single.just(Result.Completed(creds))
            getErrorResolutionRequested -> Single.just(Result.Completed())
            else -> super.requestCredentials().doOnSuccess {
                when (it) {
                    is Result.ResolutionRequired<UserCredentials> -> {
                        getErrorResolutionRequested = true
                    }
                    is Result.Completed<UserCredentials> -> {
                        // A Completed with no data leaves both the cache and the flag untouched,
                        // so the next call asks SmartLock again.
                        if (it.data != null) {
                            getErrorResolutionRequested = false
                            cachedCredentials = it.data
                        }
                    }
                }
            }
        }
    }

    /**
     * Nothing in this class resets saveErrorResolutionRequested, so once it is set every later
     * save is reported as completed without being attempted.
     */
    override fun saveCredentials(phone: String, password: String, avatar: String?): Single<Result<Unit>> =
            if (saveErrorResolutionRequested)
                Single.just(Result.Completed())
            else super.saveCredentials(phone, password, avatar).doOnSuccess {
                when (it) {
                    is Result.ResolutionRequired<Unit> -> {
                        saveErrorResolutionRequested = true
                    }
                    else -> Unit
                }
            }
}
