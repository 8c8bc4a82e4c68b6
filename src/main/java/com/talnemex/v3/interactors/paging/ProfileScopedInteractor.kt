/*
 * Runs a wrapped observable use case in the scope of the current profile. It listens to profile
 * changes, reacts only when the profile id changes, and resets the lazily held interactor before
 * running it for the new profile.
 */
package com.talnemex.v3.interactors.paging

import com.talnemex.cache.ProfileCache
import com.talnemex.mvp.usecase.ObservableUseCase
import com.talnemex.v3.interactors.wrappers.LazyInteractorHolder
import com.talnemex.v3.items.ProfileItem
import rx.Observable

class ProfileScopedInteractor<TResult, TParams, TInteractor : ObservableUseCase<TResult, TParams>>(
    createItemsInteractor: () -> TInteractor
) : LazyInteractorHolder<TInteractor>(createItemsInteractor), ObservableUseCase<TResult, TParams> {

    /**
     * Starts as null, so a first profile with a null id does not cause a reset.
     */
    private var lastProfileId: String? = null

    private fun ProfileItem?.profileId() = this?.id

    /**
     * distinctUntilChanged ignores repeated emissions of the same id. switchMap unsubscribes from
     * the previous profile's results when the id changes.
     */
    override fun execute(params: TParams): Observable<TResult> = ProfileCache
        .currentProfileChanges()
        .map { profile -> profile.profileId() }
        .distinctUntilChanged()
        .switchMap { profileId -> interactForProfile(params, profileId) }

    // The wrapped interactor is recreated whenever the current profile changes
    private fun interactForProfile(params: TParams, profileId: String?): Observable<TResult> {
        // reset() runs before getInteractor(), so the execute call below uses the holder after it
        // has been reset for the new profile.
        if (lastProfileId != profileId) {
            reset()
            lastProfileId = profileId
        }

        return getInteractor().execute(params)
    }
}
