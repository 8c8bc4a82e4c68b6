/*
 * Builds a flat episode item for lists from either an episode DTO with its season and series DTOs,
 * or a single episode DTO that carries its own short series and season. The item is keyed for
 * diffing by its slug and identified as content by its id. It also formats a localized season and
 * episode label.
 */
package com.talnemex.v3.items

import android.content.Context
import com.talnemex.difflist.ItemKey
import com.talnemex.v3.dto.EpisodeDto
import com.talnemex.v3.dto.EpisodeWithShortSeriesAndSeasonDto
import com.talnemex.v3.dto.SeasonDto
import com.talnemex.v3.dto.SeriesDetailsDto
import com.talnemex.smartphone.BoolIds
import com.talnemex.smartphone.ResourceIds

/**
 * Only id and name are public; all other fields are private and read through the getters below.
 */
data class ShortEpisodeItem(
    override val id: String,
    private val slug: String,
    val name: String,
    private val seasonNumber: Int,
    private val episodeNumber: Int,
    private val preview: Image?,
    private val marker: Marker?,
    private val seriesName: String,
    private val seriesId: String,
    private val catalogLogo: Image?,
    private val studioLogo: Image?,
    private val useSeasonEpisodeLabel: Boolean,
    private val downloadable: Boolean,
    private val allowedDrm: List<String>,
    private val storageTimeInDays: Int?
) : ItemKey, HasContentIdentity {
    /**
     * Uses the id, not the slug, so content identity and the diff key (rawKey) can differ for the
     * same episode.
     */
    override val contentIdentity: ContentIdentity = ContentIdentity(id, ContentIdentity.Type.EPISODE)

    /**
     * The diff key is the slug, so two items with equal slugs count as the same list entry.
     */
    override val rawKey: String get() = slug


    fun isDownloadable(): Boolean = downloadable

    fun getEpisodeNumber() = episodeNumber

    fun getPreview(): Image? = preview

    fun getSeasonNumber() = seasonNumber

    fun getSeriesId() = seriesId

    fun getSeriesName() = seriesName

    fun getStorageTimeInDays() = storageTimeInDays

    fun isUseSeasonEpisodeLabel() = useSeasonEpisodeLabel

    /**
     * When season headers are turned off, the season number is replaced by null, which gives the
     * episode-only label.
     */
    fun getEpisodeLabel(context: Context): String? =
        Factory.getSeasonEpisodeLabel(context, seasonNumber.takeIf { isUseSeasonEpisodeLabel() }, episodeNumber)

    fun getCatalogLogo() = catalogLogo

    fun getMarker() = marker

    fun getStudioLogo() = studioLogo

    fun getAllowedDrm() = allowedDrm

    companion object Factory {
        /**
         * Returns null when the show_episode_label boolean resource is false. Otherwise a non-null
         * season gives season_episode_label (season 2, episode 5 passes "2" and "5"), and a null
         * season gives episode_label with only the episode number.
         */
        fun getSeasonEpisodeLabel(context: Context, seasonNumber: Int?, episodeNumber: Int): String? =
                context.resources.getBoolean(BoolIds.show_episode_label).takeIf { it }?.let {
                    seasonNumber?.let { context.getString(ResourceIds.season_episode_label, seasonNumber.toString(), episodeNumber.toString()) }
                            ?: context.getString(ResourceIds.episode_label, episodeNumber.toString())
                }

        /**
         * Season number and series fields come from the parent DTOs. The marker is the first
         * Marker constant whose key equals the first entry of dto.markers, and it is null if
         * markers is null, empty or has no match. Downloadable defaults to false, allowed DRMs
         * default to an empty list, and the studio logo comes from the first studio only.
         */
        fun fromEpisodeDto(dto: EpisodeDto, seasonDto: SeasonDto, seriesDto: SeriesDetailsDto): ShortEpisodeItem =
                ShortEpisodeItem(
                        dto.id,
                        dto.slug,
                        dto.name,
                        seasonDto.number,
                        dto.number,
                        Image.Factory.preview(dto.images),
                        enumValues<Marker>().firstOrNull { it.key == dto.markers?.firstOrNull() },
                        seriesDto.name,
                        seriesDto.id,
                        Image.Factory.logo(seriesDto.catalog?.images),
                        Image.Factory.logo(seriesDto.studios.firstOrNull()?.images),
                        seriesDto.showSeasonHeaders,
                        dto.downloadable ?: false,
                        dto.streamInfo?.drms.orEmpty(),
                        dto.storageTimeInDays
                )

        /**
         * This path never sets a marker, and it reads the storage time from storageTime instead of
         * storageTimeInDays.
         */
        fun fromEpisodeWithSeriesDto(dto: EpisodeWithShortSeriesAndSeasonDto): ShortEpisodeItem =
                ShortEpisodeItem(
                        dto.id,
                        dto.slug,
                        dto.name,
                        dto.season.number,
                        dto.number,
                        Image.Factory.preview(dto.images),
                        null,
                        dto.series.name,
                        dto.series.id,
                        Image.Factory.logo(dto.series.catalog?.images),
                        Image.Factory.logo(dto.series.studios.firstOrNull()?.images),
                        dto.series.showSeasonHeaders,
                        dto.downloadable ?: false,
                        dto.streamInfo?.drms.orEmpty(),
                        dto.storageTime
                )
    }
}
