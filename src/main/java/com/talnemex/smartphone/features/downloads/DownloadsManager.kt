/*
 * Manages offline downloads as one shared object built on DownloadsManagerBase, with
 * DownloadsInfoStorage as its record store. The queue methods save a record, call
 * onDownloadsUpdated and then resumeNextDownloadIfNeeded, and the base later calls startDownload
 * to resolve a stream URL and begin loading. Api().getContentAccesses drives two paths: its
 * doOnSuccess rewrites user ids for accessible items, and the refresh methods set or clear the
 * renew-failed flag. onDownloadsUpdated also posts a DownloadRefreshBus refresh, and every method
 * here that changes records calls it afterwards.
 */
package com.talnemex.smartphone.features.downloads

import android.app.PendingIntent
import android.content.Intent
import com.talnemex.analytics.AnalyticEventFactory
import com.talnemex.analytics.ResourceType
import com.talnemex.api.AccessTokenStore
import com.talnemex.api.Api
import com.talnemex.app.TvApplication
import com.talnemex.cache.ProfileCache
import com.talnemex.kotlin.extensions.rx.applySchedulers
import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.kotlin.extensions.rx.subscribeSafely
import com.talnemex.libcommonutils.AnalyticsHelper
import com.talnemex.libmediaplayercommon.base.player.PlayerTrackInfo
import com.talnemex.libtvmediaplayer.TalneMexMediaStorageService
import com.talnemex.offline.DownloadErrorType
import com.talnemex.offline.DownloadsManagerBase
import com.talnemex.smartphone.FeatureIds
import com.talnemex.smartphone.R
import com.talnemex.smartphone.features.downloads.db.DownloadsInfoStorage
import com.talnemex.smartphone.features.downloads.preferences.DownloadQualityPreference
import com.talnemex.smartphone.features.downloads.preferences.DownloadWifiOnlyPreference
import com.talnemex.smartphone.screens.audioshowDetails.AudioshowDetails
import com.talnemex.smartphone.screens.downloads.main.DownloadsScreenActivity
import com.talnemex.utils.ExpiryHelper
import com.talnemex.utils.lifecycle.helpers.ActivityReadyRunner
import com.talnemex.v3.entities.stream.StreamLoader
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.MovieDetailsItem
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.ShortEpisodeItem
import com.talnemex.v3.items.StreamItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rx.Single
import java.util.Date

object DownloadsManager : DownloadsManagerBase<DownloadItem>(
        TvApplication.instance,
        DownloadWifiOnlyPreference.observeDistinctValues()
) {

    /**
     * Read from a boolean resource once, on first use, and then kept.
     */
    private val featureEnabled by lazy {
        TvApplication.instance.resources.getBoolean(FeatureIds.downloads)
    }

    init {
        // After each profile change, the downloaded items are checked for access. The map that
        // comes back is discarded. The call is made for the doOnSuccess in getContentAccesses,
        // which updates the user ids.
        ActivityReadyRunner.runWhenActivityReady {
            ProfileCache.currentProfileChanges().applySchedulers().subscribeSafely {
                launchIo {
                    val items = getDownloadedItems()
                    getContentAccesses(items).await()
                }
            }
        }
    }

    private fun updateUserIdsForAccesses(items: List<DownloadItem>, accesses: Map<String, Boolean>) {
        launchIo {
            // Keeps only the items whose id maps to true. Ids that are missing from the map, or
            // map to false, are dropped.
            val infos = items.mapNotNull { it.takeIf { accesses[it.id] == true }?.info }
            // Listeners are notified only when the storage reports that it changed something.
            if (storage.updateUserId(infos)) {
                onDownloadsUpdated()
            }
        }
    }

    /**
     * Turns each error type into its string resource. onDownloadError uses this only when no
     * message is given.
     */
    private fun getErrorMessage(type: DownloadErrorType) = TvApplication.instance.resources.getString(when (type) {
        DownloadErrorType.CONTENT_UNAVAILABLE -> R.string.content_is_not_available_for_download
        DownloadErrorType.MEDIA_UNMOUNTED -> R.string.failed_to_download_external_storage_is_unmounted
        DownloadErrorType.NOT_ENOUGH_SPACE -> R.string.not_enough_free_space_on_your_device
        DownloadErrorType.UNKNOWN -> R.string.failed_to_download
    })

    /**
     * Returns the DownloadsInfoStorage object, which getInfoStorage also hands to the base class.
     */
    val storage: DownloadsInfoStorage
        get() = DownloadsInfoStorage

    override fun getInfoStorage() = storage

    /** The object itself, for callers that reach it as `instance`. */
    val instance: DownloadsManager
        get() = this

    fun isFeatureEnabled() = featureEnabled

    fun markUnavailable(item: DownloadItem) {
        launchIo {
            // Writes a fixed status value for the item on the IO coroutine and does not notify
            // listeners.
            storage.updateInfo(item.id, -7)
        }
    }

    override fun onDownloadsUpdated() {
        // The base handling runs before the bus post, so refresh listeners see what the base did.
        super.onDownloadsUpdated()
        DownloadRefreshBus.postRefresh()
    }

    /**
     * Picks the widest video track no wider than the preferred quality's maxWidth. For example,
     * given video widths 1920 and 1280 and an audio track, with maxWidth 1280, it returns index 1.
     * If no track qualifies, it returns 0.
     */
    override fun selectBestTrack(info: Array<PlayerTrackInfo>): Int {
        val preferredQuality = DownloadQualityPreference.value
        return info.asSequence()
                .withIndex()
                .filter { (_, track) -> track.isVideoTrack && track.width <= preferredQuality.maxWidth }
                .maxBy { it.value.width }
                ?.index ?: 0
    }

    override suspend fun startDownload(id: String, item: DownloadItem) {
        withContext(Dispatchers.IO) {
            try {
                // This exhaustive when covers the three DownloadItem subtypes, as do getItemPath
                // and refreshExpirationTimeFor. A new subtype must be handled in all three places.
                val type = when (item) {
                    is DownloadItem.MovieItem -> PlayableContent.Type.MOVIE
                    is DownloadItem.EpisodeItem -> PlayableContent.Type.EPISODE
                    is DownloadItem.AudioShowPartItem -> PlayableContent.Type.AUDIOSHOW_PART
                }
                val stream = StreamLoader.getStream2(
                        id = item.info.id,
                        type = type,
                        allowedDrms = item.streamInfo.allowedDrm
                ).await()
                val url = stream.url + (if (stream.url.contains("?")) "&" else "?") + "join_chunks=8"
                // The stream's DRM type and protocol are saved under id before loading starts.
                storage.updateDrmProtocol(id, stream.drmType, stream.protocol)
                // The final flag is false only when the stream's DRM type is "widevine".
                startContentLoading(id, url, stream.lastVideoOffsetMs, stream.drmType != "widevine")
            } catch (e: Throwable) {
                // Any failure in the block above is reported as CONTENT_UNAVAILABLE for
                // item.info.id, including a failure in the stream lookup or in
                // startContentLoading.
                handleErrorAndStopDownloads(item.info.id, DownloadErrorType.CONTENT_UNAVAILABLE)
            }
        }
    }

    /**
     * The item's display name serves as its path. When an episode or part label is null, the
     * result keeps a trailing space after the series or show name.
     */
    override fun getItemPath(data: DownloadItem): String {
        val resources = TvApplication.instance.resources
        return when (data) {
            is DownloadItem.MovieItem -> data.name
            is DownloadItem.EpisodeItem -> "${data.seriesName} ${data.getEpisodeLabel(resources) ?: ""}"
            is DownloadItem.AudioShowPartItem -> "${data.showName} ${data.getPartLabel(resources) ?: ""}"
        }
    }

    override fun createNotificationIntent(service: TalneMexMediaStorageService): PendingIntent {
        // Always uses request code 0 with FLAG_UPDATE_CURRENT, so repeated calls share one
        // PendingIntent that opens the downloads screen.
        return PendingIntent.getActivity(
                service,
                0,
                Intent(service, DownloadsScreenActivity::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    override fun onDownloadError(type: DownloadErrorType, message: String?) {
        // A message supplied by the caller wins over the generic text for the type.
        DownloadMessageBus.postMessage(message ?: getErrorMessage(type))
    }

    suspend fun getDownloadedItems() = storage.selectAll()

    fun getContentAccesses(items: List<DownloadItem>): Single<Map<String, Boolean>> {
        val ids = items.map(DownloadItem::id)
        // An empty list skips the network call and yields an empty map, so no user ids are
        // touched.
        return if (ids.isNotEmpty()) {
            Api().getContentAccesses(ids).doOnSuccess { accesses -> updateUserIdsForAccesses(items, accesses) }
        } else {
            Single.just(emptyMap())
        }
    }

    /**
     * Update item userId for accessible part.
     * All not accessible parts are informed by setting the renew failed flag to true
     */
    suspend fun refreshDownloadedContentAccesses() {
        // Only completed downloads are checked. For items A, B and C with the result {A: true, B:
        // false}, A gets its flag cleared while B and C are flagged, because an id missing from
        // the result counts as not accessible.
        val items = getDownloadedItems().filter { it.info.isCompleted }
        // The access request runs on the IO dispatcher, and the coroutine suspends until it
        // finishes.
        val result = withContext(Dispatchers.IO) {
            getContentAccesses(items).await()
        }
        val accessible = items.filter { result[it.id] == true }
        val notAccessible = items - accessible
        storage.updateRenewFailedFlag(notAccessible.map { it.id }, true)
        storage.updateRenewFailedFlag(accessible.map { it.id }, false)
        onDownloadsUpdated()
    }

    /**
     * Update item expiresAt for expired items.
     * All not updated parts are informed by setting the renew failed flag to true
     */
    suspend fun refreshDownloadedContentExpiration() {
        val items = getDownloadedItems()
        // Incomplete downloads are left out before the expiry check.
        refreshExpirationTimeFor(items.filter { it.info.isCompleted })
    }

    suspend fun refreshExpirationTimeForItem(item: DownloadItem) {
        refreshExpirationTimeFor(listOf(item))
    }

    suspend fun refreshExpirationTimeFor(items: List<DownloadItem>) {
        // Only items with a valid stream expiry that has already passed are considered. If none
        // qualify, nothing is written and no update is posted.
        val expired = items.filter { it.info.isStreamExpiryValid && it.info.isExpired }
        if (expired.isNotEmpty()) {
            val accesses = getContentAccesses(expired).await()
            val accessible = expired.filter { accesses[it.id] == true }
            val notAccessible = expired.filter { accesses[it.id] != true }
            accessible.forEach {
                // Details are fetched one item at a time. A failure ends the whole call, and
                // updates already stored for earlier items stay in place.
                val storageTime = when (it) {
                    is DownloadItem.MovieItem -> Api().movieDetails(it.id).await().storageTime
                    is DownloadItem.EpisodeItem -> Api().episodeSeriesDetails(it.id).await().storageTime
                    is DownloadItem.AudioShowPartItem -> Api().audioshowPartDetails(it.id).await().storageTime
                }
                val expiresAt = it.info.expiresAt
                val expireAt = Date(ExpiryHelper.getExpiryMillis(storageTime))

                // The new expiry is the later of the stored and computed dates. For example,
                // stored 100 and computed 250 gives 250, and a null stored value takes the
                // computed one.
                storage.updateInfo(
                        id = it.id,
                        expiresAt = expiresAt?.let { maxOf(expireAt, expiresAt) }
                                ?: expireAt
                )
                storage.updateRenewFailedFlag(accessible.map { it.id }, false)
            }
            if (notAccessible.isNotEmpty()) {
                storage.updateRenewFailedFlag(notAccessible.map { it.id }, true)
            }
            onDownloadsUpdated()
        }
    }

    suspend fun getSeriesEpisodes(id: String) = storage.selectEpisodes(id)

    suspend fun getAudioShows(id: String) = storage.selectAudioshowParts(id)

    /**
     * Runs on the IO coroutine. Series and audio shows update all of their stored parts, while
     * other types use the single stored item. When that item is absent, the block returns without
     * notifying anyone.
     */
    fun updateUserIdIfNeeded(identity: ContentIdentity) {
        launchIo {
            val parts = when (identity.type) {
                ContentIdentity.Type.SERIES -> storage.selectEpisodes(identity.id)
                ContentIdentity.Type.AUDIOSHOW -> storage.selectAudioshowParts(identity.id)
                else -> storage.selectById(identity.id)?.let { listOf(it) }
            } ?: return@launchIo
            if (storage.updateUserId((parts.map { it.info }))) {
                onDownloadsUpdated()
            }
        }
    }

    suspend fun getStreamIfDownloaded(id: String): StreamItem? {
        // Returns null unless a stored item exists and is available for the current profile id.
        return getItem(id)?.takeIf { it.info.isAvailable(AccessTokenStore.profileId) }?.let { item ->
            StreamItem(
                    // The stored file the download service wrote; the storage placeholder when it is gone.
                    TalneMexMediaStorageService.findContentFile(item.id)?.toURI()?.toString() ?: "http://uri.storage",
                    item.streamInfo.protocol ?: "",
                    item.info.watchedMs,
                    null,
                    item.streamInfo.drmType ?: "",
                    null,
                    null,
                    null,
                    null,
                    null
            )
        }
    }

    suspend fun queueOrStartEpisodeDownload(episode: ShortEpisodeItem) {
        AnalyticsHelper.sendEvent(AnalyticEventFactory.downloadEvent(
                type = ResourceType.SERIES,
                name = episode.getSeriesName(),
                seasonEpisode = Pair(episode.getSeasonNumber(), episode.getEpisodeNumber())
        ))
        // The expiry comes from the episode's storage time in days, and the record is saved before
        // listeners hear of it.
        val storageTimeExpiry = ExpiryHelper.getExpiryMillis(episode.getStorageTimeInDays())
        storage.saveEpisode(episode, storageTimeExpiry)
        onDownloadsUpdated()
        resumeNextDownloadIfNeeded()
    }

    suspend fun queueOrStartEpisodesDownload(list: List<ShortEpisodeItem>) {
        // An empty list returns before any notification or resume.
        if (list.isEmpty()) return
        // Each episode sends its own analytics event and is saved. The notification and resume
        // then happen once, after all are stored.
        list.forEach {
            AnalyticsHelper.sendEvent(AnalyticEventFactory.downloadEvent(
                    type = ResourceType.SERIES,
                    name = it.getSeriesName(),
                    seasonEpisode = Pair(it.getSeasonNumber(), it.getEpisodeNumber())
            ))
            val storageTimeExpiry = ExpiryHelper.getExpiryMillis(it.getStorageTimeInDays())
            storage.saveEpisode(it, storageTimeExpiry)
        }
        onDownloadsUpdated()
        resumeNextDownloadIfNeeded()
    }

    suspend fun queueOrStartAudioShowPartsDownload(list: List<AudioshowDetails.Part>) {
        // Parts that already have download info, or are not downloadable, are skipped. The batch
        // sends one event, named from the first remaining part.
        list
                .filter { it.downloadInfo == null && it.isDownloadable }
                .let { parts ->
                    if (parts.isNotEmpty()) {
                        AnalyticsHelper.sendEvent(AnalyticEventFactory.downloadEvent(
                                type = ResourceType.AUDIOSHOW,
                                name = parts.first().showName
                        ))
                        parts.forEach { storage.saveAudioshowPart(it) }
                        onDownloadsUpdated()
                        resumeNextDownloadIfNeeded()
                    }
                }
    }

    /**
     * Unlike the list form, this does no filtering, so the part is saved as given.
     */
    suspend fun queueOrStartAudioShowPartDownload(part: AudioshowDetails.Part) {
        AnalyticsHelper.sendEvent(AnalyticEventFactory.downloadEvent(
                type = ResourceType.AUDIOSHOW,
                name = part.showName
        ))
        storage.saveAudioshowPart(part)
        onDownloadsUpdated()
        resumeNextDownloadIfNeeded()
    }

    suspend fun queueOrStartMovieDownload(movie: MovieDetailsItem) {
        AnalyticsHelper.sendEvent(AnalyticEventFactory.downloadEvent(
                type = ResourceType.MOVIE,
                name = movie.info.name
        ))
        // The expiry is computed from the movie's storage time before the record is saved.
        val storageTimeExpiry = ExpiryHelper.getExpiryMillis(movie.info.storageTime)
        storage.saveMovie(movie, storageTimeExpiry)
        onDownloadsUpdated()
        resumeNextDownloadIfNeeded()
    }

    /* The forms the player's download actions call for the movie they show. */

    suspend fun download(movie: MovieDetailsItem) = queueOrStartMovieDownload(movie)

    /**
     * Pause, resume and delete act on the movie's id through the base class.
     */
    suspend fun pause(movie: MovieDetailsItem) = pauseDownload(movie.id)

    suspend fun resume(movie: MovieDetailsItem) = resumeDownload(movie.id)

    suspend fun delete(movie: MovieDetailsItem) = deleteDownload(movie.id)

    /** Renewing a download refreshes its expiry after the access check. */
    suspend fun renew(movie: MovieDetailsItem) {
        // Does nothing when the movie has no stored download.
        getItem(movie.id)?.let { refreshExpirationTimeForItem(it) }
    }
}
