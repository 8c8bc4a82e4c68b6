/*
 * Exposes the stream of favorite id lists from ChannelsFavoritesManager unchanged, with nothing
 * stored or transformed here; params are not read.
 */
package com.talnemex.v3.interactors.favorites

import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.mvp.usecase.ObservableUseCase
import com.talnemex.v3.entities.ChannelsFavoritesManager
import rx.Observable

class FavoriteIdsInteractor : ObservableUseCase<List<String>, RxUseCases> {
    override fun interact(params: RxUseCases): Observable<List<String>> =
        ChannelsFavoritesManager.observeFavorites()
}
