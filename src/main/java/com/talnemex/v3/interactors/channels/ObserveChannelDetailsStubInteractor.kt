/*
 * Emits detail stubs for one channel combined with its current favorite status. Details are loaded
 * through an RxSingleCache wrapping the Api call, while ChannelsFavoritesManager supplies status
 * updates; each new status re-emits the cached channel with favorite replaced.
 */
package com.talnemex.v3.interactors.channels

import com.talnemex.api.Api
import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.mvp.usecase.ObservableUseCase
import com.talnemex.utils.RxSingleCache
import com.talnemex.v3.entities.ChannelsFavoritesManager
import com.talnemex.v3.items.ChannelDetailsStubItem
import rx.Observable

class ObserveChannelDetailsStubInteractor(private val channelId: String) : ObservableUseCase<ChannelDetailsStubItem, RxUseCases> {
    private val cache = RxSingleCache<ChannelDetailsStubItem>(true) {
        Api().channelDetails(channelId).map { ChannelDetailsStubItem.fromDto(it) }
    }

    override fun interact(params: RxUseCases): Observable<ChannelDetailsStubItem> {
        fun ChannelDetailsStubItem.withFavorite(favorite: Boolean?): ChannelDetailsStubItem =
                copy(favorite = favorite)

        // combineLatest emits nothing until the details and a first favorite status have both
        // arrived.
        return Observable.combineLatest(
                cache.getOrCreateSingle().toObservable(),
                ChannelsFavoritesManager.observeStatus(channelId),
                { channel, favorite -> channel.withFavorite(favorite) }
        )
    }

}
