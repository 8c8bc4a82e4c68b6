/*
 * Stores downloaded movies, episodes and audioshow parts as rows of one Downloads table and
 * rebuilds typed DownloadItem objects from those rows. Each save method flattens an item into
 * column/value pairs tagged with a numeric type code, and passes the id and key to the base
 * insert. The select helpers filter and order rows, then narrow the results to the subtype the
 * caller wants, and createItem reverses the flattening using the type code. The userId property is
 * shared mutable state: it starts from the access token store and is replaced whenever the current
 * profile changes, once an activity is ready.
 */
package com.talnemex.smartphone.features.downloads.db

import com.google.gson.Gson
import com.talnemex.api.AccessTokenStore
import com.talnemex.cache.ProfileCache
import com.talnemex.kotlin.extensions.rx.subscribeTo
import com.talnemex.offline.DownloadInfo
import com.talnemex.offline.DownloadsInfoStorageBase
import com.talnemex.smartphone.features.downloads.DownloadItem
import com.talnemex.smartphone.screens.audioshowDetails.AudioshowDetails
import com.talnemex.utils.ExpiryHelper
import com.talnemex.utils.lifecycle.helpers.ActivityReadyRunner
import com.talnemex.v3.items.Image
import com.talnemex.v3.items.MovieDetailsItem
import com.talnemex.v3.items.ShortEpisodeItem

object DownloadsInfoStorage :
    DownloadsInfoStorageBase<DownloadItem>(
        DownloadsDatabase,
        "Downloads",
        DownloadsSchema.getColumnNames()
    ) {

    private val gson = Gson()

    @Volatile
    override var userId: String? = AccessTokenStore.userId

    init {
        // Keeps the stored user id in sync with the current profile.
        ActivityReadyRunner.runWhenActivityReady {
            // A null profile maps to a null user id, and distinctUntilChanged means setUserId runs
            // only when the id actually differs from the last one.
            ProfileCache.currentProfileChanges()
                .map { it?.id }
                .distinctUntilChanged()
                .subscribeTo { setUserId(it) }
        }
    }

    /**
     * The image stored is the first non-null of preview, poster and logo, serialized to JSON, and
     * it is null when all three are missing. The DRM list is comma-joined so createItem can split
     * it back. Type code 2 marks a movie.
     */
    suspend fun saveMovie(movie: MovieDetailsItem, expiresAt: Long) {
        insert(
            movie.id,
            movie.rawKey,
            listOf(
                "allowed_drms" to movie.playableInfo.content.allowedDrms
                    .joinToString(separator = ","),
                "imagesJson" to movie.info.run { listOfNotNull(preview, poster, logo) }
                    .firstOrNull()?.let(gson::toJson),
                "title" to movie.info.name,
                "subtitle" to movie.info.genres.firstOrNull(),
                "type" to 2L,
                "expiresAt" to expiresAt,
            )
        )
    }

    /**
     * Follows the same pattern as saveMovie, but the image falls back from preview to studio logo
     * to catalog logo, and season and series fields are filled. Type code 1 marks an episode.
     */
    suspend fun saveEpisode(episode: ShortEpisodeItem, expiresAt: Long) {
        insert(
            episode.id,
            episode.rawKey,
            listOf(
                "allowed_drms" to episode.getAllowedDrm().joinToString(separator = ","),
                "imagesJson" to listOf(
                    episode.getPreview(),
                    episode.getStudioLogo(),
                    episode.getCatalogLogo()
                )
                    .firstNotNullOfOrNull { it }
                    ?.let(gson::toJson),
                "title" to episode.name,
                "episodeNumber" to episode.getEpisodeNumber(),
                "seasonNumber" to episode.getSeasonNumber(),
                "seriesId" to episode.getSeriesId(),
                "seriesTitle" to episode.getSeriesName(),
                "type" to 1L,
                "expiresAt" to expiresAt,
            )
        )
    }

    /**
     * Parts reuse the episode columns: partNumber goes into episodeNumber and showId into
     * seriesId, so the same ordered queries serve both. The slug is used as the key, and expiry is
     * derived from storageTime instead of being passed in.
     */
    suspend fun saveAudioshowPart(audioshowPart: AudioshowDetails.Part) {
        insert(
            audioshowPart.id,
            audioshowPart.slug,
            listOf(
                "allowed_drms" to audioshowPart.playableInfo.content.allowedDrms
                    .joinToString(separator = ","),
                "imagesJson" to audioshowPart.cover?.let(gson::toJson),
                "title" to audioshowPart.partName,
                "episodeNumber" to audioshowPart.partNumber,
                "seriesId" to audioshowPart.showId,
                "seriesTitle" to audioshowPart.showName,
                "type" to 3L,
                "expiresAt" to ExpiryHelper.getExpiryMillis(audioshowPart.storageTime),
            )
        )
    }

    /**
     * Rows of other types can share a seriesId value, so the safe cast in mapNotNull drops
     * anything that is not an episode rather than failing.
     */
    suspend fun selectEpisodes(seriesId: String): List<DownloadItem.EpisodeItem> {
        return select {
            whereSimple("seriesId = ?", seriesId)
            orderBy("episodeNumber")
            orderBy("title")
        }.mapNotNull { it as? DownloadItem.EpisodeItem }
    }

    suspend fun selectAudioshowParts(showId: String): List<DownloadItem.AudioShowPartItem> {
        return select {
            whereSimple("seriesId = ?", showId)
            orderBy("episodeNumber")
            orderBy("title")
        }.mapNotNull { it as? DownloadItem.AudioShowPartItem }
    }

    /**
     * This query has no type filter, so movies, whose episodeNumber is never set, come back mixed
     * with episodes and parts.
     */
    suspend fun selectAll(): List<DownloadItem> {
        return select {
            orderBy("episodeNumber")
            orderBy("title")
        }
    }

    /**
     * The boolean is stored as 1 or 0 in an INTEGER column, and createItem treats only 1 as true.
     * Each id gets its own update call, one row at a time.
     */
    suspend fun updateRenewFailedFlag(downloadIds: List<String>, renewFailed: Boolean) {
        val flag = if (renewFailed) 1 else 0
        downloadIds.forEach {
            update(
                it,
                listOf(
                    "renew_failed" to flag
                )
            )
        }
    }

    /**
     * Both values are written in one update of the row, and createItem reads them back into
     * StreamInfo.drmType and protocol.
     */
    suspend fun updateDrmProtocol(id: String, drm: String?, protocol: String?) {
        update(
            id,
            listOf(
                "drm" to drm,
                "protocol" to protocol
            )
        )
    }

    /**
     * Integer columns are expected back as Long, so the type is compared against 1L, 2L and 3L,
     * and numbers are narrowed with toInt. Plain "as String" casts require a non-null title (plus
     * seriesTitle for episodes and parts), because those casts throw on null. Any other type code
     * raises an exception.
     */
    override fun createItem(columns: Map<String, Any?>, info: DownloadInfo): DownloadItem {
        val type = columns["type"]
        val images = (columns["imagesJson"] as? String)?.let {
            gson.fromJson(it, Image::class.java)
        }
        // Stored type codes: 1 = episode, 2 = movie, 3 = audioshow part.
        return when (type) {
            1L -> {
                // A null allowed_drms column yields an empty list. A null renew_failed compares
                // unequal to 1L and reads as false.
                DownloadItem.EpisodeItem(
                    name = columns["title"] as String,
                    preview = images,
                    seriesName = columns["seriesTitle"] as String,
                    seasonNumber = (columns["seasonNumber"] as? Long)?.toInt(),
                    episodeNumber = (columns["episodeNumber"] as? Long)?.toInt(),
                    seriesId = columns["seriesId"] as? String?,
                    info = info,
                    streamInfo = DownloadItem.StreamInfo(
                        allowedDrm = (columns.get("allowed_drms") as? String)?.split(",").orEmpty(),
                        drmType = columns.get("drm") as? String,
                        protocol = columns.get("protocol") as? String
                    ),
                    isRenewFailed = (columns.get("renew_failed") as? Long) == 1L,
                )
            }

            2L -> {
                DownloadItem.MovieItem(
                    name = columns["title"] as String,
                    preview = images,
                    genre = columns["subtitle"] as? String?,
                    info = info,
                    streamInfo = DownloadItem.StreamInfo(
                        allowedDrm = (columns.get("allowed_drms") as? String)?.split(",").orEmpty(),
                        drmType = columns.get("drm") as? String,
                        protocol = columns.get("protocol") as? String
                    ),
                    isRenewFailed = (columns.get("renew_failed") as? Long) == 1L,
                )
            }

            // Unlike episodes, a part requires a non-null seriesId, because it is cast with plain
            // "as String" into showId.
            3L -> {
                DownloadItem.AudioShowPartItem(
                    name = columns["title"] as String,
                    preview = images,
                    showName = columns["seriesTitle"] as String,
                    partNumber = (columns["episodeNumber"] as? Long)?.toInt(),
                    showId = columns["seriesId"] as String,
                    info = info,
                    streamInfo = DownloadItem.StreamInfo(
                        allowedDrm = (columns.get("allowed_drms") as? String)?.split(",").orEmpty(),
                        drmType = columns.get("drm") as? String,
                        protocol = columns.get("protocol") as? String
                    ),
                    isRenewFailed = (columns.get("renew_failed") as? Long) == 1L,
                )
            }

            else -> throw RuntimeException("Illegal db item type $type")
        }
    }

    /**
     * The var userId already produces a JVM method named setUserId, so this private setter needs a
     * different JVM name to avoid a signature clash.
     */
    @JvmName("updateUserId")
    private fun setUserId(value: String?) {
        userId = value
    }
}
