/*
 * Holds the detail fields of a movie or a series, built from the API's detail records by one of
 * two factories. fromDto and fromSeriesDto map most fields the same way. A series always gets zero
 * duration and no preview, poster or logo, and its share text comes from a different sharing
 * helper call. Name lists drop entries without a name, while genreIds keeps every genre's id, so
 * genres and genreIds can differ in length. year is worked out again on each read from
 * releaseDate.
 */
package com.talnemex.v3.items

import com.talnemex.libcommonutils.DateUtils2
import com.talnemex.v3.dto.CastMemberDto
import com.talnemex.v3.dto.MovieDetailsDto
import com.talnemex.v3.dto.RatingDto
import com.talnemex.v3.dto.SeriesDetailsDto
import com.talnemex.v3.utils.ContentSharingHelper
import java.io.Serializable
import java.util.Calendar
import java.util.Date

/**
 * The details shown for a movie or a series: texts, people, origin, ratings and trailer.
 */
data class BaseVodInfo(
    val id: String,
    val slug: String,
    val name: String,
    val originalName: String?,
    val description: String?,
    val releaseDate: Date?,
    val durationMins: Int,
    val genres: List<String>,
    val countries: List<String>,
    val languages: List<String>,
    val actors: List<String>,
    val directors: List<String>,
    val writers: List<String>,
    val studios: List<String>,
    val ageRestriction: String?,
    val contentProvider: String?,
    val catalogName: String?,
    val ratings: List<RatingDto>,
    val banner: Image?,
    val trailer: TrailerItem?,
    /** Days a download may be kept; null leaves the app's default. */
    val storageTime: Int? = null,
    /** The share text with the web link of the movie or series. */
    val shareLink: String? = null,
    /** The genres' ids, which the API's genre filters take (related content). */
    val genreIds: List<String> = emptyList(),
    /** The images a download keeps, the first found of preview, poster and logo. */
    val preview: Image? = null,
    val poster: Image? = null,
    val logo: Image? = null
) : Serializable {

    /**
     * Reads the calendar year of releaseDate in the device's default time zone, so a date close to
     * midnight on New Year can give different years in different zones. It is null when there is
     * no date.
     */
    val year: Int?
        get() = releaseDate?.let { Calendar.getInstance().apply { time = it }.get(Calendar.YEAR) }

    companion object {
        /**
         * Duration arrives in seconds and is cut down to whole minutes: 5430 s gives 90, 59 s
         * gives 0, and a missing value gives 0. The banner falls back to a horizontal image, and
         * from there to a preview image, when no banner-type image exists. contentProvider and
         * catalogName both take the catalog's name. The age restriction is the tag of the first
         * certification rating only.
         */
        fun fromDto(dto: MovieDetailsDto) = BaseVodInfo(
            id = dto.id,
            slug = dto.slug,
            name = dto.name,
            originalName = null,
            description = dto.description,
            releaseDate = DateUtils2.parseDateString(dto.releaseDate),
            durationMins = dto.durationSec?.let { it / 60 } ?: 0,
            genres = dto.genres.orEmpty().mapNotNull { it.name },
            countries = dto.countries.orEmpty().mapNotNull { it.name },
            languages = listOfNotNull(dto.language?.name),
            actors = CastMemberDto.actors(dto.castMembers),
            directors = CastMemberDto.directors(dto.castMembers),
            writers = CastMemberDto.writers(dto.castMembers),
            studios = dto.studios.mapNotNull { it.name },
            ageRestriction = dto.certificationRatings?.firstOrNull()?.tag,
            contentProvider = dto.catalog?.name,
            catalogName = dto.catalog?.name,
            ratings = dto.ratings.orEmpty(),
            banner = Image.banner(dto.images) ?: Image.horizontal(dto.images),
            trailer = dto.trailer?.let { TrailerItem.fromDto(it) },
            storageTime = dto.storageTime,
            shareLink = ContentSharingHelper.shareTextForSlugKind(dto.slug, dto.name),
            genreIds = dto.genres.orEmpty().map { it.id },
            preview = Image.preview(dto.images),
            poster = Image.posterFrom(dto.images),
            logo = Image.logo(dto.images)
        )

        /**
         * Works like fromDto, but for a series. durationMins is fixed at 0, and preview, poster
         * and logo keep their null defaults, so anyone reading them for a series gets null.
         */
        fun fromSeriesDto(dto: SeriesDetailsDto) = BaseVodInfo(
            id = dto.id,
            slug = dto.slug,
            name = dto.name,
            originalName = null,
            description = dto.description,
            releaseDate = DateUtils2.parseDateString(dto.releaseDate),
            durationMins = 0,
            genres = dto.genres.orEmpty().mapNotNull { it.name },
            countries = dto.countries.orEmpty().mapNotNull { it.name },
            languages = listOfNotNull(dto.language?.name),
            actors = CastMemberDto.actors(dto.castMembers),
            directors = CastMemberDto.directors(dto.castMembers),
            writers = CastMemberDto.writers(dto.castMembers),
            studios = dto.studios.mapNotNull { it.name },
            ageRestriction = dto.certificationRatings?.firstOrNull()?.tag,
            contentProvider = dto.catalog?.name,
            catalogName = dto.catalog?.name,
            ratings = dto.ratings.orEmpty(),
            banner = Image.banner(dto.images) ?: Image.horizontal(dto.images),
            trailer = dto.trailer?.let { TrailerItem.fromDto(it) },
            storageTime = dto.storageTime,
            shareLink = ContentSharingHelper.shareTextForSlugType(dto.slug, dto.name),
            genreIds = dto.genres.orEmpty().map { it.id }
        )
    }
}
