/*
 * Returns the offer stream from UserVoteHelper.observeOffer as nullable channel items; nothing is
 * stored here, and params are not read.
 */
package com.talnemex.v3.interactors.offers

import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.mvp.usecase.ObservableUseCase
import com.talnemex.utils.UserVoteHelper
import com.talnemex.v3.items.ChannelItem
import rx.Observable

class CachedItemsInteractor : ObservableUseCase<ChannelItem?, RxUseCases> {
    override fun interact(params: RxUseCases): Observable<ChannelItem?> = UserVoteHelper.observeOffer()
}
