/*
 * Immutable series card model for poster rows, built by fromDto from a ShortVodDto. The
 * constructor stores each value once and derives identity from id with the SERIES type. equals,
 * hashCode and toString all walk the same twelve fields, so two items built from matching data
 * compare equal and hash alike. A new field has to be added to all three methods to keep that
 * true.
 */
package com.talnemex.v3.items

import com.talnemex.libcommonutils.DateUtils2
import com.talnemex.v3.dto.ShortVodDto
import java.util.Date

class ShortSeriesPosterItem : ShortSeriesItem {
    override val identity: ContentIdentity
    override val id: String
    override val slug: String
    override val name: String
    override val firstGenre: String?
    override val marker: Marker?
    override val deeplink: String?
    override val releaseDate: Date?
    override val packageId: String?

    val banner: Image?

    override val poster: Image?
    override val catalogLogo: Image?
    override val studioLogo: Image?

    constructor(
        id: String,
        slug: String,
        name: String,
        firstGenre: String?,
        releaseDate: Date?,
        poster: Image?,
        banner: Image?,
        catalogLogo: Image?,
        studioLogo: Image?,
        marker: Marker?,
        deeplink: String?,
        packageId: String?
    ) {
        // identity is not passed in; it is always a SERIES identity built from the same id, which
        // is why equals and hashCode leave it out and rely on id instead.
        identity = ContentIdentity(id, ContentIdentity.Type.SERIES)
        this.id = id
        this.slug = slug
        this.name = name
        this.firstGenre = firstGenre
        this.releaseDate = releaseDate
        this.poster = poster
        this.banner = banner
        this.catalogLogo = catalogLogo
        this.studioLogo = studioLogo
        this.marker = marker
        this.deeplink = deeplink
        this.packageId = packageId
    }

    companion object {
        /**
         * Maps the DTO field by field. Only the first genre, studio and marker are used and later
         * ones are dropped; an empty list or a missing catalog gives null. The banner falls back
         * to the poster image, so banner is null only when both are absent. The marker is matched
         * by key against every Marker value, and a key with no matching Marker yields null.
         */
        fun fromDto(dto: ShortVodDto): ShortSeriesPosterItem =
            ShortSeriesPosterItem(
                dto.id,
                dto.slug,
                dto.name,
                dto.genres.firstOrNull()?.name,
                DateUtils2.parseDate(dto.releaseDate),
                Image.posterFrom(dto.images),
                Image.bannerFrom(dto.images)
                    ?: Image.posterFrom(dto.images),
                Image.logoFrom(dto.catalog?.images),
                Image.logoFrom(dto.studios.firstOrNull()?.images),
                dto.markers
                    ?.firstOrNull()
                    .let { value -> Marker.values().find { it.key == value } },
                dto.deeplink,
                dto.externalPackageId
            )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShortSeriesPosterItem) return false

        if (id != other.id) return false
        if (slug != other.slug) return false
        if (name != other.name) return false
        if (firstGenre != other.firstGenre) return false
        if (releaseDate != other.releaseDate) return false
        if (poster != other.poster) return false
        if (banner != other.banner) return false
        if (catalogLogo != other.catalogLogo) return false
        if (studioLogo != other.studioLogo) return false
        if (marker != other.marker) return false
        if (deeplink != other.deeplink) return false
        if (packageId != other.packageId) return false

        return true
    }

    override fun hashCode(): Int {
        // Standard fold with multiplier 31, where null fields contribute 0 and Int overflow simply
        // wraps, which does not matter for hashing.
        var result = id.hashCode()
        result = 31 * result + slug.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + (firstGenre?.hashCode() ?: 0)
        result = 31 * result + (releaseDate?.hashCode() ?: 0)
        result = 31 * result + (poster?.hashCode() ?: 0)
        result = 31 * result + (banner?.hashCode() ?: 0)
        result = 31 * result + (catalogLogo?.hashCode() ?: 0)
        result = 31 * result + (studioLogo?.hashCode() ?: 0)
        result = 31 * result + (marker?.hashCode() ?: 0)
        result = 31 * result + (deeplink?.hashCode() ?: 0)
        result = 31 * result + (packageId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ShortSeriesPosterItem(id=$id, slug=$slug, name=$name, firstGenre=$firstGenre, releaseDate=$releaseDate, poster=$poster, banner=$banner, catalogLogo=$catalogLogo, studioLogo=$studioLogo, marker=$marker, deeplink=$deeplink, packageId=$packageId)"
    }
}
