/*
 * Emits the cached current profile when an access token exists, and otherwise emits null without
 * consulting the cache.
 */
package com.talnemex.v3.interactors.profile

import com.talnemex.api.AccessTokenStore
import com.talnemex.cache.ProfileCache
import com.talnemex.mvp.usecase.SingleUseCase
import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.v3.items.ProfileItem
import rx.Single

class CurrentProfileLoader : SingleUseCase<ProfileItem?, RxUseCases> {
    /**
     * The token check runs when interact is called, not when the returned Single is subscribed.
     */
    override fun interact(params: RxUseCases) = if (AccessTokenStore.hasAccessToken()) {
        ProfileCache.getCurrentProfile()
    } else {
        Single.just<ProfileItem?>(null)
    }
}
