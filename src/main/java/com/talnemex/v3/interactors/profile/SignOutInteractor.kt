/*
 * Signs the user out: it looks up linked devices, unlinks the one marked current unless keepDevice
 * is set, and then clears local session state. onSignout is public and can run the local part
 * alone.
 */
package com.talnemex.v3.interactors.profile

import com.talnemex.api.AccessTokenStore
import com.talnemex.api.ApiUser
import com.talnemex.cache.ApiDefinedPagesCache
import com.talnemex.cache.ProfileCache
import com.talnemex.mvp.usecase.CompletableUseCase
import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.v3.entities.utils.RefreshSignal
import com.talnemex.v3.utils.FingerprintManager
import rx.Completable

class SignOutInteractor(private val keepDevice: Boolean = false): CompletableUseCase<RxUseCases> {
    /**
     * Unlinks only the current device if it is listed and keepDevice is false. Any error is swallowed, so local sign-out
     * still runs.
     */
    override fun interact(params: RxUseCases) =
            ApiUser().getLinkedDevices()
                    .flatMapCompletable { response ->
                        response.data.find { it.device.isCurrentDevice }
                                ?.takeUnless { keepDevice }
                                ?.let { ApiUser().unlinkDevice(it).toCompletable() }
                                ?: Completable.complete()
                    }
                    .onErrorComplete()
                    .doOnCompleted { onSignout() }

    /**
     * Clears cached pages, the fingerprint PIN, the access token and the profile cache, then fires
     * RefreshSignal last so the signal goes out only after all local state is cleared.
     */
    fun onSignout() {
        ApiDefinedPagesCache.reset()
        FingerprintManager.clearPin()
        AccessTokenStore.clearAccessToken()
        ProfileCache.reset()
        RefreshSignal.notifyChanged()
    }
}
