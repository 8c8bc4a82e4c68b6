/*
 * Builds a live details state for one movie, keyed by the id passed to interact. The details come
 * from the last-loaded movie details cache. Once they arrive, four streams are combined: watch
 * availability for the movie's playable info, favorite status, the user's vote, and one page of
 * movies that share its genres. combineLatest emits a fresh state whenever any of these changes,
 * once each has emitted at least once, and the favorite flag is copied into the details item.
 */
package com.talnemex.v3.interactors.movies

import app.items.chunks.ItemsChunk
import com.talnemex.cache.MovieDetailsCache as LastLoadedMovieDetailsCache
import com.talnemex.mvp.usecase.ObservableUseCase
import com.talnemex.v3.contract.MovieDetails
import com.talnemex.v3.entities.MoviesFavoritesManager
import com.talnemex.v3.entities.MoviesVotesManager
import com.talnemex.v3.interactors.watchavailability.WatchAvailabilityInteractor
import com.talnemex.v3.items.ContentFilters
import com.talnemex.v3.items.MovieDetailsItem
import com.talnemex.v3.items.ShortMoviePosterItem
import com.talnemex.v3.items.VoteItem
import com.talnemex.v3.items.WatchAvailabilityState
import com.talnemex.v3.items.params.PaginationWithFiltersParams
import rx.Observable

class MovieDetailsInteractor : ObservableUseCase<MovieDetails.State, String> {

    private val availabilityInteractor = WatchAvailabilityInteractor()
    private val recommendedMoviesInteractor = GetMoviesInteractor()

    /**
     * Yields an empty set when the item or its info is null, and the set drops duplicate genre
     * ids.
     */
    private fun MovieDetailsItem?.getGenresForMovie() = this
        ?.info
        ?.genres
        .orEmpty()
        .toSet()

    private fun observeMovieDetails(movie: MovieDetailsItem): Observable<MovieDetails.State> {
        val observeFavorite = MoviesFavoritesManager.observeStatus(movie.id)
        val observeAccess = availabilityInteractor.interact(movie.playableInfo)
        val observeVote = MoviesVotesManager.observeVote(movie.id)
        val filters = ContentFilters(genresIds = movie.getGenresForMovie())
        val observeRecommended = recommendedMoviesInteractor
            .interact(PaginationWithFiltersParams(filters))
            .toObservable()
            .startWith(ItemsChunk<PaginationWithFiltersParams, ShortMoviePosterItem>(emptyList()))

        // An error in any of the four sources ends the combined stream.
        return Observable.combineLatest(
            observeAccess,
            observeFavorite,
            observeRecommended,
            observeVote
        ) { access, favorite, recommendations, vote ->
            toMovieDetailsState(
                movie,
                access,
                favorite,
                recommendations,
                vote
            )
        }
    }

    private fun toMovieDetailsState(
        movie: MovieDetailsItem,
        access: WatchAvailabilityState,
        favorite: Boolean?,
        recommendations: ItemsChunk<PaginationWithFiltersParams, ShortMoviePosterItem>,
        vote: VoteItem?
    ) = movie.copy(favorite = favorite).let {
        MovieDetails.State(
            it,
            access,
            recommendations.items,
            vote
        )
    }

    override fun interact(params: String) = LastLoadedMovieDetailsCache
        .get(params)
        .flatMapObservable { observeMovieDetails(it) }
}
