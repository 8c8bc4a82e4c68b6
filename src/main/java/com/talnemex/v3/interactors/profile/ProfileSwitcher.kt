/*
 * Switches to a profile unless a PIN must be entered first. interact decides whether a PIN is
 * needed, then either emits a value flagged true with no profile, or performs the switch and emits
 * the new current profile flagged false. The incoming flag means the PIN was already validated, so
 * a repeat call with it set skips the check.
 */
package com.talnemex.v3.interactors.profile

import com.talnemex.cache.ProfileCache
import com.talnemex.features.auth.AuthManager
import com.talnemex.mvp.usecase.SingleUseCase
import com.talnemex.v3.entities.PinCodeManager
import com.talnemex.v3.entities.SecurityManager
import com.talnemex.v3.items.FlaggedValue
import com.talnemex.v3.items.ProfileItem
import com.talnemex.v3.items.ValueWithFlag
import rx.Single

class ProfileSwitcher : SingleUseCase<FlaggedValue<ProfileItem>, ValueWithFlag<ProfileItem>> {
    override fun interact(params: ValueWithFlag<ProfileItem>) = isPinRequired(params.flag)
            .flatMap { pinRequired ->
                if (pinRequired) {
                    Single.just(FlaggedValue<ProfileItem>(true))
                } else {
                    switchProfile(params.value).map { FlaggedValue(false, it) }
                }
            }

    /**
     * A PIN is required only when the current profile is kid-restricted and security settings
     * exist with both PIN and parental control enabled.
     */
    private fun isPinRequired(pinValidated: Boolean) =
        if (pinValidated || PinCodeManager.isVerifiedRecently()) {
            // Do not start pin code requesting
            Single.just(false)
        } else {
            // Check that pin code is required
            ProfileCache.getCurrentProfile()
                .zipWith(SecurityManager.getSecuritySettings()) { profile, security ->
                    profile?.isRestrictedAsKid() == true &&
                            security != null &&
                            security.pinEnabled &&
                            security.parentalControlEnabled
                }
        }

    /**
     * The cache is reread only after the auth switch completes, so the emitted profile reflects
     * the cache after switching.
     */
    private fun switchProfile(item: ProfileItem) =
            AuthManager.switchProfile(item)
                    .toSingleDefault(Unit)
                    .flatMap { ProfileCache.getCurrentProfile() }
}
