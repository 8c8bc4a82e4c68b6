/*
 * Loads the avatar list and converts each entry with AvatarItem.fromData, dropping entries for
 * which it returns null, so the result holds only converted avatars.
 */
package com.talnemex.v3.interactors.profile

import com.talnemex.api.Api
import com.talnemex.mvp.usecase.SingleUseCase
import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.v3.items.AvatarItem

class AvatarsLoader: SingleUseCase<List<AvatarItem>, RxUseCases> {
    override fun interact(params: RxUseCases) = Api().getAvatars()
            .map { response -> response.data.map(AvatarItem.Companion::fromData) }
            .map { it.filterNotNull() }
}
