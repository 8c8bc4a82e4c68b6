/*
 * Builds the screen model of an audio show from its DTO, and lets callers overlay per-part
 * download and listening state on it. fromDto maps every DTO part to a Part. A show with exactly
 * one part stores it in Info.onlyPart and leaves the parts list empty; a show with several parts
 * does the reverse. withDownloadInfos and withProgresses rebuild both places by part id, so they
 * work with either layout. Part formats its duration either through TimeFormatter or through
 * plural resources.
 */
package com.talnemex.smartphone.screens.audioshowDetails

import android.content.res.Resources
import com.talnemex.difflist.ItemKey
import com.talnemex.offline.DownloadInfo
import com.talnemex.smartphone.R
import com.talnemex.utils.TimeFormatter
import com.talnemex.v3.dto.AudioshowDetailsDto
import com.talnemex.v3.dto.CastMemberDto
import com.talnemex.v3.dto.RatingDto
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.Image
import com.talnemex.v3.items.Marker
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.PlayableContentInfo
import com.talnemex.v3.items.VoteItem
import java.util.concurrent.TimeUnit

data class AudioshowDetails(
        val info: Info,
        val parts: List<Part>,
        val playableInfo: PlayableContentInfo,
        val vote: VoteItem? = null
) {
    /**
     * Every part is looked up afresh, so a part with no entry in the map gets a null downloadInfo
     * and loses any earlier value. onlyPart is updated on its own because a single-part show keeps
     * its part there and not in parts.
     */
    fun withDownloadInfos(infosById: Map<String, DownloadInfo>) = copy(
            info = info.copy(onlyPart = info.onlyPart?.copy(downloadInfo = infosById[info.onlyPart.id])),
            parts = parts.map { it.copy(downloadInfo = infosById[it.id]) }
    )

    /**
     * A missing id resets progress to 0 instead of keeping the old value. For example, {"a" to 40}
     * applied to parts a and b gives 40 and 0.
     */
    fun withProgresses(progresses: Map<String, Int>) = copy(
            info = info.copy(onlyPart = info.onlyPart?.copy(watchedProgress = progresses[info.onlyPart.id] ?: 0)),
            parts = parts.map { it.copy(watchedProgress = progresses[it.id] ?: 0) }
    )

    data class Info(
            override val id: String,
            val slug: String,
            val title: String,
            val subtitle: String?,
            val description: String?,
            val cover: Image?,
            val year: Int?,
            val ratings: List<RatingDto>?,
            val onlyPart: Part?,
            val authors: List<String>,
            val actors: List<String>,
            val genres: List<String>,
            val countries: List<String>,
            val ageRestrictionTag: String?,
            val catalogName: String?
    ) : ItemKey {
        // The item key is the slug, not the id.
        override val rawKey: String get() = slug
    }

    data class Part(
            override val id: String,
            val slug: String,
            val showId: String,
            val showName: String,
            val partName: String?,
            val partNumber: Int,
            val durationSec: Long,
            val cover: Image?,
            val watchedProgress: Int,
            val marker: Marker?,
            val playableInfo: PlayableContentInfo,
            val downloadInfo: DownloadInfo? = null,
            val isDownloadable: Boolean,
            val storageTime: Int?
    ) : ItemKey {
        override val rawKey: String get() = slug

        val durationText: CharSequence
            get() = TimeFormatter.formatDuration(durationSec.toInt())

        private val hoursAndMinutes: Pair<Int, Int>
            get() {
                // Hours are truncated. Minutes are the total whole minutes minus the minutes
                // already counted as hours, and leftover seconds are dropped. For example, 3725 s
                // gives 1 hour and 62 − 60 = 2 minutes, so (1, 2).
                val huors = TimeUnit.SECONDS.toHours(durationSec).toInt()
                val minutes = TimeUnit.SECONDS.toMinutes(durationSec).let { minutes ->
                    minutes - TimeUnit.HOURS.toMinutes(huors.toLong())
                }.toInt()
                return huors to minutes
            }

        /**
         * The format string depends on whether there is at least one whole hour, and each plural
         * ending is chosen by its own count. For example, 3725 s uses the hours format with 1 and
         * 2, while 2700 s uses the minutes-only format with 45. Anything under 60 s shows 0
         * minutes.
         */
        fun formatDuration(resources: Resources): CharSequence {
            val (hours, minutes) = hoursAndMinutes
            val minuteEnding = resources.getQuantityString(R.plurals.minute, minutes)
            return if (hours > 0) {
                val hoursEnding = resources.getQuantityString(R.plurals.hour, hours)
                resources.getString(R.string.audioshow_duration_format, hours, hoursEnding, minutes, minuteEnding)
            } else {
                resources.getString(R.string.audioshow_minutes_only_duration_format, minutes, minuteEnding)
            }
        }
    }

    /**
     * id and slug default to the wrapped part's values, so this item has the same key as the plain
     * Part it wraps.
     */
    data class PartWithPlaybackState(
            val part: Part,
            override val id: String = part.id,
            val slug: String = part.slug,
            val isPlaying: Boolean
    ) : ItemKey {
        override val rawKey: String get() = slug
    }

    companion object {
        /**
         * Authors fall back to the cast's writers when no authors are found, and missing countries
         * or genres become empty lists.
         */
        fun fromDto(dto: AudioshowDetailsDto): AudioshowDetails {
            // The show-level cover is used for any part that has no images of its own. It is also
            // passed into each part's playable info and used as the poster for the show.
            val dtoCover = Image.fromDtos(dto.images)
            val toUi = dto.parts
                    .map {
                        // Progress starts at 0 and downloadInfo at null until withProgresses or
                        // withDownloadInfos fill them in. Only the first marker string is matched
                        // against Marker keys, and an unknown key gives a null marker. A null
                        // downloadable flag counts as false.
                        AudioshowDetails.Part(
                                id = it.id,
                                slug = it.slug,
                                showId = dto.id,
                                showName = dto.name,
                                partName = it.name,
                                partNumber = it.number,
                                durationSec = it.durationSec.toLong(),
                                watchedProgress = 0,
                                cover = it.images?.let { image -> Image.fromDtos(image) } ?: dtoCover,
                                marker = it.markers?.firstOrNull()?.let { marker ->
                                    Marker.values().firstOrNull { it.key == marker }
                                },
                                playableInfo = PlayableContentInfo.fromPart(
                                        it,
                                        dto.name,
                                        dtoCover
                                ),
                                isDownloadable = it.downloadable ?: false,
                                storageTime = it.storageTime
                        )
                    }

            // A show with a single part exposes it as onlyPart instead of a parts list.
            val info = AudioshowDetails.Info(
                    id = dto.id,
                    slug = dto.slug,
                    title = dto.name,
                    subtitle = dto.altDescription,
                    description = dto.description,
                    cover = dtoCover,
                    year = dto.year,
                    ratings = dto.ratings,
                    onlyPart = if (toUi.size == 1) toUi.firstOrNull() else null,
                    actors = CastMemberDto.Companion.actors(dto.castMembers),
                    authors = CastMemberDto.Companion.authors(dto.castMembers)
                            .takeIf { it.isNotEmpty() }
                            ?: CastMemberDto.Companion.writers(dto.castMembers),
                    countries = dto.countries?.mapNotNull { it.name } ?: emptyList(),
                    genres = dto.genres?.mapNotNull { it.name } ?: emptyList(),
                    ageRestrictionTag = dto.certificationRatings?.firstOrNull {
                        // The age tag comes from the first certification rating flagged as
                        // possibly inappropriate, and a null flag counts as not flagged.
                        it.mayBeInappropriate ?: false
                    }?.tag,
                    catalogName = dto.catalog?.name
            )

            // The show-level playable info merges all parts. Qualities are the distinct union of
            // every part's qualities. DRM protection is true only if every part is protected,
            // which also makes it true when there are no parts. Casting is restricted whenever an
            // age restriction tag exists.
            return AudioshowDetails(
                    info = info,
                    parts =
                    if (toUi.size > 1) {
                        // Only shows with more than one part fill the list. With zero parts, both
                        // parts and onlyPart end up empty.
                        toUi
                    } else {
                        emptyList()
                    },
                    playableInfo = PlayableContentInfo(
                            qualities = toUi.flatMap { it.playableInfo.qualities }.distinct(),
                            isDrmProtected = toUi.all { it.playableInfo.isDrmProtected },
                            content = PlayableContent(
                                    id = info.id,
                                    rawKey = info.slug ?: info.id,
                                    type = PlayableContent.Type.AUDIOSHOW,
                                    allowedDrms = emptyList(),
                                    poster = info.cover,
                                    title = info.title,
                                    subtitle = info.subtitle
                            ),
                            restrictAllCasting = info.ageRestrictionTag != null,
                            contentToPurchase = ContentToPurchase.Audioshow(
                                    id = info.id,
                                    slug = info.slug,
                                    title = info.title,
                                    logo = info.cover
                            )
                    )
            )
        }
    }
}
