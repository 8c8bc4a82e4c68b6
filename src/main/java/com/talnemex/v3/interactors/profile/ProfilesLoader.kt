/*
 * Builds the profile list for a signed-in user by zipping the server's profiles with the cached
 * current profile, marking the current one and giving each a switch code made of f plus a number.
 * Without an access token it emits an empty list and makes no request.
 */
package com.talnemex.v3.interactors.profile

import com.talnemex.api.AccessTokenStore
import com.talnemex.api.ApiUser
import com.talnemex.app.TvApplication
import com.talnemex.cache.ProfileCache
import com.talnemex.libapplication.utils.ApplicationInfoHelper
import com.talnemex.mvp.usecase.SingleUseCase
import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.v3.items.ProfileItem
import rx.Single

class ProfilesLoader : SingleUseCase<List<ProfileItem>, RxUseCases> {
    override fun interact(params: RxUseCases) = if (AccessTokenStore.hasAccessToken()) {
        val loadProfiles = ApiUser()
            .getProfiles()
            .map { response -> response.data }
        val loadCurrentProfile = ProfileCache.getCurrentProfile()
        Single.zip(loadProfiles, loadCurrentProfile) { list, current ->
            list.map {
                // A null cached profile leaves every entry unmarked.
                val isCurrent = current != null && current.id == it.id
                // Switch codes run in reverse order for right-to-left layouts
                val switchCodeIndex = TvApplication.instance.let { context ->
                    if (ApplicationInfoHelper.isRTL(context)) {
                        // In right-to-left layouts with three profiles, indexes 0, 1, 2 become 2,
                        // 1, 0, giving codes f3, f2, f1 instead of f1, f2, f3.
                        list.indexOf(it).let { indexOf ->
                            minOf(3, list.size) - indexOf - 1
                        }
                    } else {
                        list.indexOf(it)
                    }
                }
                ProfileItem.fromData(it)
                    .copy(switchCode = "f${switchCodeIndex.inc()}")
                    .copy(isCurrent = isCurrent)
            }
        }
    } else {
        Single.just(emptyList<ProfileItem>())
    }
}
