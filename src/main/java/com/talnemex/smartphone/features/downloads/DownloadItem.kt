/*
 * Models downloaded content as three kinds: movie, series episode and audio show part. Each is
 * backed by a DownloadInfo that supplies its id, its diff key and its quality. Each kind builds
 * its ContentIdentity from that id and sets seriesId in its own way. StreamInfo carries the DRM
 * and protocol details.
 */
package com.talnemex.smartphone.features.downloads

import android.content.res.Resources
import com.talnemex.difflist.ItemKey
import com.talnemex.offline.DownloadInfo
import com.talnemex.smartphone.R
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.Image

sealed class DownloadItem : ItemKey {
    abstract val info: DownloadInfo
    abstract val contentIdentity: ContentIdentity
    abstract val seriesId: String?
    abstract val preview: Image?
    abstract val name: String
    abstract val isRenewFailed: Boolean
    abstract val streamInfo: StreamInfo

    /**
     * The ItemKey identity comes from the download record: id from its id and rawKey from its
     * slug.
     */
    override val id
        get() = info.id
    override val rawKey
        get() = info.slug

    /**
     * Computed once on first read. It is null when the video width is unknown; otherwise it is the
     * bucket for that width, so a width of 1280 gives HD.
     */
    val quality by lazy { info.videoWidth?.let { DownloadQuality.fromWidth(it) } }

    data class MovieItem(
        override val name: String,
        val genre: String?,
        override val preview: Image?,
        override val info: DownloadInfo,
        override val streamInfo: StreamInfo,
        override val isRenewFailed: Boolean
    ) : DownloadItem() {
        /**
         * Movies have no series.
         */
        override val seriesId: String? = null
        /**
         * Fixed at construction; info is already set by the primary constructor, so id can be read
         * here.
         */
        override val contentIdentity: ContentIdentity = ContentIdentity.movie(id)
    }

    data class EpisodeItem(
        override val name: String,
        override val preview: Image?,
        val seriesName: String,
        val seasonNumber: Int?,
        val episodeNumber: Int?,
        override val seriesId: String?,
        override val info: DownloadInfo,
        override val streamInfo: StreamInfo,
        override val isRenewFailed: Boolean
    ) : DownloadItem() {
        override val contentIdentity: ContentIdentity = ContentIdentity.episode(id)

        /**
         * Returns a label only when both the season and episode numbers are known. Both numbers
         * are passed to the format as strings.
         */
        fun getEpisodeLabel(resources: Resources): String? =
            if (seasonNumber != null && episodeNumber != null)
                resources.getString(R.string.download_item_season_and_episode_number, seasonNumber.toString(), episodeNumber.toString())
            else null
    }

    data class AudioShowPartItem(
        override val name: String,
        override val preview: Image?,
        val showName: String,
        val partNumber: Int?,
        val showId: String,
        override val info: DownloadInfo,
        override val streamInfo: StreamInfo,
        override val isRenewFailed: Boolean
    ) : DownloadItem() {
        override val contentIdentity: ContentIdentity = ContentIdentity.audioShowPart(id)
        /**
         * For audio show parts, the show id serves as seriesId.
         */
        override val seriesId = showId

        /**
         * Returns null when partNumber is unknown.
         */
        fun getPartLabel(resources: Resources) = partNumber?.let { resources.getString(R.string.download_item_audio_show_part_label, it) }
    }

    data class StreamInfo(
        val allowedDrm: List<String>,
        val drmType: String?,
        val protocol: String?
    )
}
