/*
 * Builds the player's view of one piece of content from the API's movie, channel, episode, audio
 * show part and news details, and derives a channel event's catchup from the channel's own info.
 * Each factory pairs a PlayableContent with what must be bought to watch it and with the flags the
 * access check reads. isAdult comes from the certification ratings, free from the "free"
 * distribution value, and isDrmProtected from a non-empty DRM list. The episode and audio show
 * part factories pass no platforms, so those keep the default list.
 */
package com.talnemex.v3.items

import com.talnemex.v3.dto.AudioshowDetailsDto
import com.talnemex.v3.dto.CertificationRatingDto
import com.talnemex.v3.dto.ChannelDetailsDto
import com.talnemex.v3.dto.EpisodeDto
import com.talnemex.v3.dto.MovieDetailsDto
import com.talnemex.v3.dto.NewsDto
import com.talnemex.v3.dto.SeasonDto
import com.talnemex.v3.dto.SeriesDetailsDto
import com.talnemex.v3.dto.StreamInfoDto
import java.io.Serializable

/**
 * What the access check and the player need to know about a piece of content: the content
 * itself, what to buy for it, and its restrictions.
 */
data class PlayableContentInfo(
    val content: PlayableContent,
    val contentToPurchase: ContentToPurchase?,
    val isAdult: Boolean = false,
    val free: Boolean = false,
    // Content built without a platform list (audio shows and their parts) is not restricted by platform.
    val platforms: List<String> = listOf("android"),
    val isEulaRequired: Boolean = false,
    val qualities: List<String> = emptyList(),
    val isDrmProtected: Boolean = false,
    val restrictAllCasting: Boolean = false,
    val seasons: List<ContentToPurchase.Season>? = null
) : Serializable {

    /**
     * Factories, one for each kind of source; none of them sets restrictAllCasting, so it stays
     * false.
     */
    companion object {
        /**
         * Compared with the DTO's distribution: any other value, null included, leaves free false.
         */
        private const val DISTRIBUTION_FREE = "free"

        /**
         * A null ratings list counts as empty, so not adult; one rating with mayBeInappropriate
         * true makes the content adult, while null or false counts as not.
         */
        private fun List<CertificationRatingDto>?.isAdult() = orEmpty().any { it.mayBeInappropriate == true }

        /**
         * Missing stream info gives an empty DRM list, so allowedDrms is empty and isDrmProtected
         * is false.
         */
        private fun StreamInfoDto?.drms() = this?.drms.orEmpty()

        /**
         * A movie is bought as itself.
         */
        fun fromDto(dto: MovieDetailsDto): PlayableContentInfo {
            // The vertical and horizontal images become poster and preview, and the same pair goes
            // into ContentToPurchase.Movie, so the purchase offer shows the player's images.
            val poster = Image.vertical(dto.images)
            val preview = Image.horizontal(dto.images)
            return PlayableContentInfo(
                content = PlayableContent(
                    id = dto.id,
                    rawKey = dto.slug,
                    type = PlayableContent.Type.MOVIE,
                    allowedDrms = dto.streamInfo.drms(),
                    title = dto.name,
                    logo = Image.logo(dto.catalog?.images),
                    preview = preview,
                    poster = poster
                ),
                contentToPurchase = ContentToPurchase.Movie(dto.id, dto.slug, dto.name, preview, poster),
                isAdult = dto.certificationRatings.isAdult(),
                free = dto.distribution == DISTRIBUTION_FREE,
                platforms = dto.platforms.orEmpty(),
                isEulaRequired = dto.eulaRequired == true,
                qualities = dto.streamInfo?.qualities.orEmpty(),
                isDrmProtected = dto.streamInfo.drms().isNotEmpty()
            )
        }

        /**
         * A channel is bought as itself. Its logo fills both the player's logo and the purchase
         * item's image, and its preview comes from the separate preview field rather than from
         * images.
         */
        fun fromDto(dto: ChannelDetailsDto): PlayableContentInfo {
            val logo = Image.logo(dto.images)
            val preview = Image.preview(dto.preview)
            return PlayableContentInfo(
                content = PlayableContent(
                    id = dto.id,
                    rawKey = dto.slug,
                    type = PlayableContent.Type.CHANNEL,
                    allowedDrms = dto.streamInfo.drms(),
                    title = dto.name,
                    logo = logo,
                    preview = preview
                ),
                contentToPurchase = ContentToPurchase.Channel(dto.id, dto.slug, dto.name, preview, logo),
                isAdult = dto.certificationRatings.isAdult(),
                free = dto.distribution == DISTRIBUTION_FREE,
                platforms = dto.platforms.orEmpty(),
                isEulaRequired = dto.eulaRequired == true,
                qualities = dto.streamInfo?.qualities.orEmpty(),
                isDrmProtected = dto.streamInfo.drms().isNotEmpty()
            )
        }

        /** The catchup of a past event, played from its channel under the channel's terms. */
        fun fromChannelEvent(channel: ChannelDetailsItem, event: ProgramEventItem): PlayableContentInfo {
            // The channel's ready-built info supplies every flag of the catchup.
            val live = channel.playableInfo
            // copy replaces only content, so contentToPurchase stays the channel: watching a past
            // event requires the channel. Free, adult, platforms, qualities and DRM protection
            // come from the channel too, and allowedDrms is taken from the live content.
            return live.copy(
                content = PlayableContent(
                    id = event.id,
                    rawKey = event.id,
                    type = PlayableContent.Type.CATCHUP,
                    allowedDrms = live.content.allowedDrms,
                    title = event.name,
                    subtitle = channel.info.name,
                    logo = channel.info.logo,
                    preview = event.preview
                )
            )
        }

        /** An episode of a series; it is bought as its series or one of the series' seasons. */
        fun fromEpisode(dto: EpisodeDto, season: SeasonDto, series: SeriesDetailsDto): PlayableContentInfo {
            // Images come from the series, not the episode. The episode's own preview is used when
            // it has one, otherwise the series' horizontal image. Adult comes from the series'
            // ratings, while free and the stream come from the episode.
            val poster = Image.vertical(series.images)
            val preview = Image.horizontal(series.images)
            return PlayableContentInfo(
                content = PlayableContent(
                    id = dto.id,
                    rawKey = dto.slug,
                    type = PlayableContent.Type.EPISODE,
                    allowedDrms = dto.streamInfo.drms(),
                    title = dto.name,
                    subtitle = series.name,
                    logo = Image.logo(series.catalog?.images),
                    preview = Image.preview(dto.images) ?: preview,
                    poster = poster
                ),
                contentToPurchase = ContentToPurchase.Series(series.id, series.slug, series.name, preview, poster),
                isAdult = series.certificationRatings.isAdult(),
                free = dto.distribution == DISTRIBUTION_FREE,
                qualities = dto.streamInfo?.qualities.orEmpty(),
                isDrmProtected = dto.streamInfo.drms().isNotEmpty(),
                seasons = series.seasons.map {
                    // Every season of the series becomes a purchasable season. A missing slug
                    // falls back to the season id, for example a season with id "s1" and no slug
                    // gets "s1" as its slug. Each season carries the series name, the series
                    // images and the series id.
                    ContentToPurchase.Season(it.id, it.slug ?: it.id, series.name, it.number, preview, poster, series.id)
                }
            )
        }

        /** A part of an audio show, played under the show's name and, without its own image, cover. */
        fun fromPart(part: AudioshowDetailsDto.PartDto, showName: String, showCover: Image?): PlayableContentInfo =
            PlayableContentInfo(
                content = PlayableContent(
                    id = part.id,
                    rawKey = part.slug,
                    type = PlayableContent.Type.AUDIOSHOW_PART,
                    allowedDrms = part.streamInfo.drms(),
                    title = part.name,
                    subtitle = showName,
                    preview = Image.fromDtos(part.images) ?: showCover,
                    poster = showCover,
                    artist = showName
                ),
                contentToPurchase = null,
                qualities = part.streamInfo?.qualities.orEmpty(),
                isDrmProtected = part.streamInfo.drms().isNotEmpty()
            )

        /** Null for a news item without a video. */
        fun fromNews(dto: NewsDto): PlayableContentInfo? = dto.streamInfo?.let { stream ->
            PlayableContentInfo(
                content = PlayableContent(
                    id = dto.id,
                    rawKey = dto.slug,
                    type = PlayableContent.Type.NEWS,
                    allowedDrms = stream.drms.orEmpty(),
                    title = dto.name,
                    preview = Image.preview(dto.images)
                ),
                contentToPurchase = null,
                free = true,
                platforms = dto.platforms.orEmpty(),
                qualities = stream.qualities.orEmpty(),
                isDrmProtected = stream.drms.orEmpty().isNotEmpty()
            )
        }
    }
}
