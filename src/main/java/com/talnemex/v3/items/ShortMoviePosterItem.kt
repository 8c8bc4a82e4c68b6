/*
 * Maps a short movie DTO to a poster card: the poster image, the logos of the first studio and of
 * the catalog, the first marker and genre, and the parsed release date.
 */
package com.talnemex.v3.items

import com.talnemex.libcommonutils.DateUtils2
import com.talnemex.v3.dto.ShortVodDto
import java.util.Date

/**
 * A movie in a list of posters.
 */
data class ShortMoviePosterItem(
    override val id: String,
    val slug: String,
    override val name: String,
    override val poster: Image?,
    override val studioLogo: Image?,
    override val catalogLogo: Image?,
    override val marker: Marker?,
    override val firstGenre: String?,
    override val releaseDate: Date?,
    val deeplink: String?,
    val packageId: String?,
    override val isFavorite: Boolean = false
) : ShortMovieItem {

    /**
     * List diffing keys this card by slug, not by id.
     */
    override val rawKey: String?
        get() = slug

    /**
     * Built from id on each read, so the identity follows the id.
     */
    override val contentIdentity: ContentIdentity
        get() = ContentIdentity.movie(id)

    companion object {
        // A missing or unknown first marker leaves marker null, an empty genre list leaves
        // firstGenre null, and isFavorite keeps its default false.
        fun fromDto(dto: ShortVodDto) = ShortMoviePosterItem(
            id = dto.id,
            slug = dto.slug,
            name = dto.name,
            poster = Image.posterFrom(dto.images),
            studioLogo = Image.logo(dto.studios.firstOrNull()?.images),
            catalogLogo = Image.logo(dto.catalog?.images),
            marker = Marker.values().find { it.key == dto.markers?.firstOrNull() },
            firstGenre = dto.genres.firstOrNull()?.name,
            releaseDate = DateUtils2.parseDateString(dto.releaseDate),
            deeplink = dto.deeplink,
            packageId = dto.externalPackageId
        )
    }
}
