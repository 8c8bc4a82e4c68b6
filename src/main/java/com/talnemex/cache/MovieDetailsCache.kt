/*
 * Loads movie details by id through a new Api instance on each call and maps the DTO into a
 * MovieDetailsItem; nothing else is fetched.
 */
package com.talnemex.cache

import com.talnemex.api.Api
import com.talnemex.v3.dto.MovieDetailsDto
import com.talnemex.v3.items.MovieDetailsItem
import rx.Single

object MovieDetailsCache : LastLoadedItemCache<MovieDetailsItem, String>() {
    override fun loadItem(id: String): Single<MovieDetailsItem> {
        return Api().movieDetails(id).map { it.toMovieItem() }
    }

    private fun MovieDetailsDto.toMovieItem(): MovieDetailsItem {
        return MovieDetailsItem.createFromDto(this)
    }
}
