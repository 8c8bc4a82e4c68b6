/*
 * Returns the next episode id for a series, but only for a signed-in user.
 */
package com.talnemex.v3.interactors.series

import com.talnemex.api.AccessTokenStore
import com.talnemex.api.ApiUser
import com.talnemex.mvp.usecase.SingleUseCase
import rx.Single

class UserSeriesByIdInteractor : SingleUseCase<String?, String> {
    override fun interact(params: String): Single<String?> =
            if (AccessTokenStore.hasAccessToken()) {
                ApiUser().getNextEpisodeId(params)
            } else {
                // Without a token, this emits null instead of an error, so callers must handle a
                // null id.
                Single.just(null)
            }
}
