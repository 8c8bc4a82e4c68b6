/*
 * Emits the stub details of one movie merged with its live favorite status. The details are loaded
 * from the Api through an RxSingleCache and combined with the favorites manager's status stream.
 * Each favorite change re-emits the latest movie details with the new flag.
 */
package com.talnemex.v3.interactors.movies

import com.talnemex.api.Api
import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.mvp.usecase.ObservableUseCase
import com.talnemex.utils.RxSingleCache
import com.talnemex.v3.entities.MoviesFavoritesManager
import com.talnemex.v3.items.MovieDetailsStubItem
import rx.Observable

class ObserveMovieDetailsStubInteractor(
    private val movieId: String
) : ObservableUseCase<MovieDetailsStubItem, RxUseCases> {

    private val movieCache = RxSingleCache(true) { Api().movieDetails(movieId).map { MovieDetailsStubItem.createFromDto(it) } }

    private fun withFavorite(movie: MovieDetailsStubItem, favorite: Boolean?) = movie.copy(favorite = favorite)

    override fun interact(params: RxUseCases) = Observable.combineLatest(
        movieCache.getOrCreateSingle().toObservable(),
        MoviesFavoritesManager.observeStatus(movieId),
        this::withFavorite
    )
}
