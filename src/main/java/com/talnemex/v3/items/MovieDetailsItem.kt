/*
 * Maps movie details from a DTO to an item that also carries playable content info.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.ItemKey
import com.talnemex.v3.dto.MovieDetailsDto

data class MovieDetailsItem(
    val favorite: Boolean? = null,
    val vote: VoteItem? = null,
    val info: BaseVodInfo,
    override val playableInfo: PlayableContentInfo,
    val downloadable: Boolean = false
) : ItemKey, PlayableContentProvider {
    override val id = info.id
    private val slug = info.slug

    /**
     * The key is the slug, not the id.
     */
    override val rawKey: String get() = slug

    companion object {
        /**
         * Favorite and vote stay null here, and a missing downloadable flag becomes false.
         */
        fun createFromDto(dto: MovieDetailsDto) = MovieDetailsItem(
            info = BaseVodInfo.fromDto(dto),
            playableInfo = PlayableContentInfo.fromDto(dto),
            downloadable = dto.downloadable ?: false
        )
    }
}
