/*
 * Holds only base movie info and an optional favorite flag.
 */
package com.talnemex.v3.items

import com.talnemex.v3.dto.MovieDetailsDto

data class MovieDetailsStubItem(
    val favorite: Boolean? = null,
    val info: BaseVodInfo
) {
    companion object {
        /**
         * Favorite is left null here.
         */
        fun createFromDto(dto: MovieDetailsDto) = MovieDetailsStubItem(
            info = BaseVodInfo.fromDto(dto)
        )
    }
}
