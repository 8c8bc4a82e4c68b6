/*
 * Emits the profile list once on subscription and again after every user change reported by
 * AuthStatus.
 */
package com.talnemex.v3.interactors.profile

import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.mvp.usecase.ObservableUseCase
import com.talnemex.v3.entities.utils.AuthStatus
import com.talnemex.v3.items.ProfileItem

class ProfilesOnUserChange : ObservableUseCase<List<ProfileItem>, RxUseCases> {
    private val profilesLoader = ProfilesLoader()
    /**
     * switchMap abandons a pending load when another user change arrives, so only the newest list
     * is emitted.
     */
    override fun interact(params: RxUseCases) = AuthStatus.observeUserChanges()
        .map { Unit }
        .startWith(Unit)
        .switchMap { profilesLoader.interact(params).toObservable() }
}
