/*
 * Creates a new profile or updates an existing one from a ProfileChange, sending only the fields
 * that matter and mapping the reply into a ProfileItem. Name, switch code and avatar are always
 * sent when set for a new profile; gender, birth date and age restriction go out only when they
 * differ from the original.
 */
package com.talnemex.v3.interactors.profile

import com.talnemex.api.ApiUser
import com.talnemex.cache.ProfileCache
import com.talnemex.mvp.usecase.SingleUseCase
import com.talnemex.utils.UserChangeNotifier
import com.talnemex.v3.interactors.profilechange.ProfileChange
import com.talnemex.v3.items.ProfileItem
import rx.Single

class ProfileUpdater : SingleUseCase<ProfileItem, ProfileChange> {
    override fun interact(params: ProfileChange): Single<ProfileItem> {
        val original = params.original
        val changed = params.changed
        val name = changed.name?.takeIf { it != original.name || original.isNew }
        val gender = changed.gender?.takeIf { it != original.gender }
        val birthday = changed.birthDate?.takeIf { it != original.birthDate }
        val ageRestriction = changed.ageRestriction
                ?.takeIf { it != original.ageRestriction }
        // isKid is sent as isAdult only for non-admin profiles, and then only for a new profile or
        // a changed value; an existing non-admin profile keeping isKid false sends null, while
        // switching to true sends true.
        val isAdult = changed.isKid
                .takeIf { !original.isAdmin && (original.isNew || it != original.isKid) }
        val pin = changed.switchCode?.takeIf { it != original.switchCode || original.isNew }
        val avatarId = changed.avatar?.takeIf { it != original.avatar || original.isNew }
        return if (original.isNew) {
            ApiUser().createProfile(
                name,
                gender,
                birthday,
                ageRestriction,
                isAdult,
                pin,
                avatarId
            )
        } else {
            ApiUser().updateProfile(
                original.id,
                name,
                gender,
                birthday,
                ageRestriction,
                isAdult,
                pin,
                avatarId
            )
        }.map { ProfileItem.fromData(it.data) }
            .doOnSuccess {
                // Editing the current profile resets the profile cache and notifies listeners, so
                // later reads fetch the updated profile.
                if (params.original.isCurrent) {
                    ProfileCache.reset()
                    UserChangeNotifier.getInstance().onUserChanged()
                }
            }
    }
}
