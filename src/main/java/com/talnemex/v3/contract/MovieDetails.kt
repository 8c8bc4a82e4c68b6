/*
 * Holds the movie details screen's data type.
 */
package com.talnemex.v3.contract

import com.talnemex.v3.items.MovieDetailsItem
import com.talnemex.v3.items.ShortMoviePosterItem
import com.talnemex.v3.items.VoteItem
import com.talnemex.v3.items.WatchAvailabilityState

/**
 * Movie details screen data.
 */
object MovieDetails {
    /**
     * Bundles a movie's details, its watch access, recommended posters, and an optional vote that
     * may be null.
     */
    data class State(
        val movie: MovieDetailsItem,
        val access: WatchAvailabilityState,
        val recommendations: List<ShortMoviePosterItem>,
        val vote: VoteItem?
    )
}
