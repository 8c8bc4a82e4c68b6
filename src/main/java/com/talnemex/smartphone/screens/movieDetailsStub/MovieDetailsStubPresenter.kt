/*
 * Observes one movie's stub details, caches the latest item and renders it. On the view's
 * callbacks it adds the movie to favorites or removes it.
 */
package com.talnemex.smartphone.screens.movieDetailsStub

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toObservingTask
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.entities.MoviesFavoritesManager
import com.talnemex.v3.interactors.movies.ObserveMovieDetailsStubInteractor
import com.talnemex.v3.items.MovieDetailsStubItem

class MovieDetailsStubPresenter(private val movieId: String) : MvpPresenter<MovieDetailsStubRenderer>(), MovieDetailsStubActions {

    private val interactor = ObserveMovieDetailsStubInteractor(movieId)
    /**
     * Latest item from the interactor, null until the first one arrives.
     */
    private var state: MovieDetailsStubItem? = null

    override fun onViewAttached() {
        super.onViewAttached()
        runWhenViewAttached(interactor.toObservingTask {
            state = it
            view?.showDetails(it)
        })
    }

    override fun onPlayClicked() {
        runWhenViewAttached(MoviesFavoritesManager.removeFavorite(movieId).toTask())
    }

    override fun onTrailerClicked() {
        // If this runs before any details have arrived, state is null and the slug passed is null.
        runWhenViewAttached(MoviesFavoritesManager.addFavorite(
                movieId,
                state?.info?.slug
        ).toTask())
    }

}
