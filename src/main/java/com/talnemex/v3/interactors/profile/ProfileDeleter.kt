/*
 * Deletes the given profile by its id through the user API and completes once the call succeeds.
 */
package com.talnemex.v3.interactors.profile

import com.talnemex.api.ApiUser
import com.talnemex.mvp.usecase.CompletableUseCase
import com.talnemex.v3.items.ProfileItem

class ProfileDeleter: CompletableUseCase<ProfileItem> {
    override fun interact(params: ProfileItem) =
        ApiUser().deleteProfile(params.id).toCompletable()
}
