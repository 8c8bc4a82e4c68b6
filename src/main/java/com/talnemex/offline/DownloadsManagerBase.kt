/*
 * Runs a queue of offline downloads, one item at a time, through a bound media storage service.
 * Binding the service in init leads to onServiceConnected, which starts the next queued item. The
 * service's prepared, progress and error callbacks then pick a track and a storage, record
 * progress and handle failures. A combined connection and Wi-Fi-only stream stops every download
 * when the link becomes unusable and resumes once it has stayed usable for five seconds.
 * loadingItem is the shared state: null means idle, and resumeNextDownloadIfNeeded starts the next
 * item only then.
 */
package com.talnemex.offline

import android.app.Application
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import app.player.core.events.listener.PlaybackListener
import com.talnemex.connectivity.ConnectionManager
import com.talnemex.connectivity.ConnectionStatus
import com.talnemex.kotlin.extensions.rx.subscribeBy
import com.talnemex.libcommonutils.storage.StorageHelper
import com.talnemex.libmediaplayercommon.base.player.PlayerTrackInfo
import com.talnemex.libtvmediaplayer.TalneMexMediaStorageService
import com.talnemex.offline.settings.StorageTypeSettings
import com.talnemex.offline.utils.StorageInfo
import com.talnemex.offline.utils.StorageUtils
import com.talnemex.utils.DebugLog
import com.talnemex.utils.Log
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import rx.Observable
import rx.schedulers.Schedulers

abstract class DownloadsManagerBase<TItem>(application: Application, wiFiOnlyObservable: Observable<Boolean>) {
    /**
     * Set only in onServiceConnected; while it is null, resumeNextDownload returns early and
     * pauseDownloads does nothing.
     */
    internal var storageService: TalneMexMediaStorageService? = null
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable -> DebugLog.error(this, throwable) }
    /**
     * Each listener callback is launched as its own IO coroutine, so this lock keeps their
     * handlers from running at the same time against the shared loadingItem and errorCount.
     */
    private val listenerMutex = Mutex()
    /**
     * The item currently downloading, or null when idle. Several paths clear it: stopAllDownloads,
     * a 100% progress report and a service disconnect.
     */
    internal var loadingItem: LoadingItem? = null
    /**
     * Starts false, so nothing downloads until the connection stream below first reports a usable
     * link.
     */
    private var connectionValid = false
    private val downloadListener = object : TalneMexMediaStorageService.Listener {
        override fun onProgress(percent: Int) {
            launchIo { listenerMutex.withLock { serviceOnProgress(percent) } }
        }

        override fun onPrepared() {
            launchIo { listenerMutex.withLock { serviceOnPrepared() } }
        }

        override fun onError(what: Int, extra: Int) {
            DebugLog.error(this, "on error. what: ", what, ". extra: ", extra)
            // The error is logged right away, before the handler runs on its coroutine.
            launchIo { listenerMutex.withLock { serviceOnError(what) } }
        }

    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The service is taken only from the storage service's LocalBinder; any other binder
            // is ignored.
            if (service is TalneMexMediaStorageService.LocalBinder) {
                service.getService()?.let {
                    launchIo { this@DownloadsManagerBase.onServiceConnected(it) }
                }
            }
        }

        override fun onServiceDisconnected(className: ComponentName) {
            // Only the current item is dropped; storageService keeps its last value.
            loadingItem = null
        }
    }

    init {
        // BIND_AUTO_CREATE creates the service if it is not running; the service arrives later
        // through serviceConnection.
        application.bindService(
                Intent(application, TalneMexMediaStorageService::class.java),
                serviceConnection,
                Context.BIND_AUTO_CREATE)
        // The first distinctUntilChanged drops repeated verdicts, switchMap delays each true by
        // five seconds, and the second distinctUntilChanged drops the extra false that
        // delayedConnectionCheck emits.
        Observable
                .combineLatest(ConnectionManager.observeConnection(), wiFiOnlyObservable) { status, wiFiOnly -> isConnectionValid(status, wiFiOnly) }
                .distinctUntilChanged()
                .switchMap { isValid -> delayedConnectionCheck(isValid) }
                .distinctUntilChanged()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribeBy { isValid ->
                    DebugLog.info(this, "isValidConnectionChanged", "isValid = $isValid")
                    connectionValid = isValid
                    // A lost link stops at once, while a regained link starts a download only when
                    // none is active.
                    if (!isValid) {
                        stopAllDownloads()
                    } else {
                        launchIo { resumeNextDownloadIfNeeded() }
                    }
                }
    }

    /**
     * Returns defaultStorage when it is in range and has enough free bytes, otherwise the first
     * path that does, and -1 if none does. For example, with 100 MB and 2 GB free, default 0 and
     * 500 MB needed, the result is 1. The values in freeMb are bytes.
     */
    private fun findFittingStorage(storagePaths: List<String>, defaultStorage: Int, minimalSizeInBytes: Long): Int {
        if (storagePaths.isEmpty()) {
            return -1
        }
        val freeMb = storagePaths.map { StorageUtils.getFreeBytes(it) }
        if (defaultStorage < freeMb.size && freeMb[defaultStorage] >= minimalSizeInBytes) {
            return defaultStorage
        }
        return freeMb.withIndex().firstOrNull { it.value >= minimalSizeInBytes }?.index ?: -1
    }

    private fun hasEnoughSpace(sizeMb: Int, percentDownload: Int, storages: List<String>, storageIndex: Int): Boolean {
        // The bytes still needed are the size times the remaining percent: for 1000 MB at 40%,
        // that is 600 MB. The result is true only when the given storage itself has that much
        // room, because any other index or -1 differs from storageIndex.
        return findFittingStorage(storages, storageIndex, 1024L * 1024L * sizeMb * (100 - percentDownload) / 100) == storageIndex
    }

    private suspend fun handleStorageError(errorType: DownloadErrorType) {
        // The size is zeroed before the error is recorded; with no current item, nothing happens.
        loadingItem = loadingItem?.copy(sizeInMb = 0)
        loadingItem?.let {
            handleErrorAndStopDownloads(it.id, errorType)
        }
    }

    /**
     * Used for items that already have a storage path. If that path is no longer among the current
     * storage paths, the download fails as MEDIA_UNMOUNTED.
     */
    private suspend fun prepareDownloadStorage(sourceLoadingItem: LoadingItem, tracks: Array<PlayerTrackInfo>) {
        val storages = StorageHelper.getInstance().getStoragePaths()
        val storageIndex = storages.indexOf(sourceLoadingItem.path)
        if (storageIndex < 0) {
            handleStorageError(DownloadErrorType.MEDIA_UNMOUNTED)
            return
        }
        val percentDownload = sourceLoadingItem.percentDownload
        val videoSizeInMb = sourceLoadingItem.sizeInMb
        // First an exact size match is sought, then the nearest size. For track sizes 300 and 700
        // and a 650 MB video, there is no exact match, so the nearest is index 1, which differs by
        // 50.
        val perfectMatch = findClosestTrackIndex(videoSizeInMb, tracks, 0)
        val closestMatch = if (perfectMatch >= 0) perfectMatch else findClosestTrackIndex(videoSizeInMb, tracks, Int.MAX_VALUE)
        val finalStorage = if (perfectMatch == closestMatch) {
            storageIndex
        } else {
            // space still needed for the chosen track minus the part that is already downloaded
            val minimalSizeInBytes = 1024L * 1024L * tracks[closestMatch].size - 1024L * 1024L * videoSizeInMb * percentDownload / 100
            // For example, with a 700 MB track and 650 MB already 40% done, 700 − 260 = 440 MB
            // must be free.
            findFittingStorage(storages, storageIndex, minimalSizeInBytes)
        }
        // The go-ahead depends on the original storage having room for the rest of the recorded
        // size; finalStorage only decides where startDownloadInStorage places the download.
        if (hasEnoughSpace(videoSizeInMb, percentDownload, storages, storageIndex)) {
            startDownloadInStorage(tracks, storages, sourceLoadingItem, finalStorage, closestMatch)
        } else {
            handleStorageError(DownloadErrorType.NOT_ENOUGH_SPACE)
        }
    }

    /**
     * Used for items with no path yet. The default is the first internal storage, or the last path
     * if none is internal. With no paths at all, the default is -1, so findFittingStorage returns
     * -1 and the download fails as NOT_ENOUGH_SPACE.
     */
    private suspend fun chooseStorageForDownload(sourceLoadingItem: LoadingItem, tracks: Array<PlayerTrackInfo>) {
        val storages = StorageHelper.getInstance().getStoragePaths()
        val defaultStorage = storages.indexOfFirst { StorageUtils.getStorageType(it) == StorageTypeSettings.INTERNAL.value }.let {
            if (it != -1) it else storages.size - 1
        }
        val trackIndex = selectBestTrack(tracks)
        // tracks is indexed before startDownloadInStorage checks trackIndex, so selectBestTrack
        // must return an index within tracks.
        val minimalSizeInBytes = 1024L * 1024L * tracks[trackIndex].size
        val finalStorage = findFittingStorage(storages, defaultStorage, minimalSizeInBytes)
        startDownloadInStorage(tracks, storages, sourceLoadingItem, finalStorage, trackIndex)
    }

    internal suspend fun onServiceConnected(service: TalneMexMediaStorageService) {
        // Any failure here is logged and not passed on to the coroutine.
        try {
            storageService = service
            resumeNextDownload()
        } catch (e: Throwable) {
            DebugLog.error(this, e)
        }
    }

    private fun releaseStorageService() {
        storageService?.release()
    }

    /**
     * Always stops the current item first, then needs a service and a valid connection. It takes
     * the next queued info and its item; if either is missing, the service is released. Track and
     * storage are chosen later, in serviceOnPrepared, once the service reports that it is
     * prepared.
     */
    private suspend fun resumeNextDownload(report: Boolean = false) {
        stopAllDownloads()
        val service = storageService ?: return
        if (!connectionValid) {
            DebugLog.debug(this, "connection not valid", "mylog")
            return
        }
        val downloadInfo: DownloadInfo? = getInfoStorage().getNextFromQueue(report)
        val item: TItem? = downloadInfo?.let { getInfoStorage().selectById(it.id) }
        DebugLog.debug(this, "info=", downloadInfo, "item=", item, "mylog")

        if (downloadInfo != null && item != null) {
            DebugLog.debug(this, "resumeNextDownload 1", "mylog")
            service.setListener(downloadListener)
            // An unknown size counts as 0 MB.
            val downloadedSizeInMb = downloadInfo.size?.megabytes?.toInt() ?: 0
            loadingItem = LoadingItem(downloadInfo.id, downloadInfo.path, downloadedSizeInMb, downloadInfo.percentsDownloaded)
            updateInfo(downloadInfo.id, state = 2)
            service.setSource(getItemPath(item), null)
            service.setNotificationIntent(createNotificationIntent(service))
            service.prepare()
            DebugLog.debug(this, "resumeNextDownload 2", "mylog", "loadingItem =", loadingItem)
            // startDownload runs only if no callback cleared loadingItem in between.
            loadingItem?.apply { startDownload(downloadInfo.id, item) }
        } else {
            releaseStorageService()
        }
    }

    internal suspend fun serviceOnError(what: Int) {
        val sourceLoadingItem = loadingItem ?: return
        // A network error is tolerated until it happens 10 times
        val isNetworkError = what == TalneMexMediaStorageService.ERROR_NETWORK
        if (isNetworkError) {
            // errorCount also resets on every prepared callback, so the limit counts only network
            // errors since the last successful prepare.
            errorCount++
            if (errorCount == 10) {
                handleErrorAndStopDownloads(sourceLoadingItem.id)
                errorCount = 0
            }
        } else {
            handleErrorAndStopDownloads(sourceLoadingItem.id)
            errorCount = 0
        }
        // This restarts only when loadingItem was cleared, which handleErrorAndStopDownloads does
        // through stopAllDownloads; tolerated network errors leave it set, so nothing restarts.
        resumeNextDownloadIfNeeded()
    }

    private var errorCount = 0

    /**
     * A blank path means a new download, whose storage is chosen from scratch. An existing path
     * goes through prepareDownloadStorage. With no tracks at all, the item is marked failed and
     * the queue moves on.
     */
    internal suspend fun serviceOnPrepared() {
        errorCount = 0
        val sourceLoadingItem = loadingItem ?: return
        val availableTracks = storageService?.getTrackInfo() ?: emptyArray()
        val isLoadingStandardVerson = sourceLoadingItem.path.isNullOrBlank()
        if (availableTracks.isNotEmpty()) {
            if (isLoadingStandardVerson) {
                chooseStorageForDownload(sourceLoadingItem, availableTracks)
            } else {
                prepareDownloadStorage(sourceLoadingItem, availableTracks)
            }
        } else {
            handleErrorAndStopDownloads(sourceLoadingItem.id)
            resumeNextDownload()
        }
    }

    internal suspend fun serviceOnProgress(percent: Int) {
        val item = loadingItem ?: return
        updateInfo(item.id, percentsDownloaded = percent)
        // Stored before the checks below so that handleStorageError and checkIfNoMemoryLeft see
        // the current percent; a late report, after its download ended, puts no item back.
        loadingItem = loadingItem?.takeIf { it.id == item.id }?.copy(percentDownload = percent) ?: return
        // The player's expiry wins when the item has one; otherwise the item's own expiresAt is
        // used. The item is then marked state 4 and the next one starts.
        if (percent == 100) {
            val expiresAt = if (item.hasExpirationDate) getExpirationDateFromPlayer(item.id) else null
            val expires = listOfNotNull(expiresAt, item.expiresAt).firstOrNull()
            updateInfo(item.id, state = 4, percentsDownloaded = percent, expiresAt = expires, streamExpiresAt = expiresAt)
            loadingItem = null
            resumeNextDownload()
        } else if (percent > 5 && checkIfNoMemoryLeft()) {
            handleStorageError(DownloadErrorType.NOT_ENOUGH_SPACE)
        } else {
            // The progress is reported in MB using integer division: 40% of 700 MB gives
            // updateProgress(280, 700).
            storageService?.updateProgress(percent * item.sizeInMb / 100, item.sizeInMb)
        }
    }

    private suspend fun startDownloadInStorage(
            tracks: Array<PlayerTrackInfo>,
            storages: List<String>,
            sourceLoadingItem: LoadingItem,
            finalStorage: Int,
            trackIndex: Int) {
        // A storage of -1 means no path had room; a track of -1 means no track could be chosen.
        if (finalStorage < 0) {
            handleStorageError(DownloadErrorType.NOT_ENOUGH_SPACE)
            return
        }
        if (trackIndex < 0) {
            handleStorageError(DownloadErrorType.UNKNOWN)
            return
        }
        val size = tracks[trackIndex].size
        val bitrate = tracks[trackIndex].bitrate
        val width = tracks[trackIndex].width
        storageService?.startLoading(finalStorage, bitrate)
        // Later progress and space checks use the chosen track's size and storage.
        loadingItem = sourceLoadingItem.copy(path = storages[finalStorage], sizeInMb = size)
        updateInfo(
                id = sourceLoadingItem.id,
                path = storages[finalStorage],
                size = size,
                videoWidth = width
        )
    }

    private suspend fun checkIfNoMemoryLeft(): Boolean {
        val item = loadingItem ?: return false
        // When the item has no path yet, the stored info's path is used and written back into
        // loadingItem, so the lookup happens once.
        val path = if (item.path.isNullOrBlank()) getDownloadInfo(item.id)?.path else item.path
        if (!path.isNullOrBlank()) {
            loadingItem = item.copy(path = path)
            return StorageUtils.getFreeBytes(path) == 0L
        }
        return false
    }

    private fun findClosestTrackIndex(videoSizeInMb: Int, tracks: Array<PlayerTrackInfo>, maxDifference: Int): Int {
        var trackIndex = -1
        var trackDifference = Int.MAX_VALUE
        for (index in tracks.indices) {
            val difference = Math.abs(videoSizeInMb - tracks[index].size)
            // The strict comparison keeps the first of equally close tracks. The result is -1 for
            // an empty array or when no track is within maxDifference.
            if (difference < trackDifference && difference <= maxDifference) {
                trackIndex = index
                trackDifference = difference
            }
        }
        return trackIndex
    }

    private suspend fun getExpirationDateFromPlayer(id: String): Date? = withContext(Dispatchers.IO) {
        val service = storageService ?: return@withContext null
        val tracks = service.getStorageTrackInfo(id) ?: return@withContext null
        val track = tracks.firstOrNull() ?: return@withContext null
        // The expiry is now plus the first stored track's mExpirationDate in seconds. It is null
        // without a service, stored tracks or a first track.
        Date(System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(track.mExpirationDate.toLong()))
    }

    protected fun launchIo(task: suspend () -> Unit) {
        // Fire-and-forget on GlobalScope: the caller does not wait, and failures only reach
        // exceptionHandler's log.
        GlobalScope.launch(exceptionHandler + Dispatchers.IO) { task() }
    }

    protected suspend fun handleErrorAndStopDownloads(id: String, errorType: DownloadErrorType = DownloadErrorType.UNKNOWN, message: String? = null) {
        // Each error type maps to its own negative state code, then the subclass is told and
        // everything stops. Stopping clears loadingItem, so a following resumeNextDownloadIfNeeded
        // moves on.
        val stateCode = when (errorType) {
            DownloadErrorType.CONTENT_UNAVAILABLE -> -7
            DownloadErrorType.MEDIA_UNMOUNTED -> -3
            DownloadErrorType.NOT_ENOUGH_SPACE -> -5
            DownloadErrorType.UNKNOWN -> -1
        }
        updateInfo(id, state = stateCode)
        onDownloadError(errorType, message)
        stopAllDownloads()
    }

    internal fun stopAllDownloads() {
        // The state write runs later on its own coroutine, using the item captured before
        // loadingItem is cleared. Only an info still IN_PROGRESS is set back to 1, so an error or
        // pause state written just before is kept.
        loadingItem?.let { item ->
            launchIo {
                val info = getDownloadInfo(item.id)
                if (info?.state == DownloadInfo.State.IN_PROGRESS) {
                    updateInfo(item.id, state = 1)
                }
            }
        }

        storageService?.stop()
        loadingItem = null
    }

    suspend fun pauseDownload(itemId: String) {
        pauseDownloads(listOf(itemId))
    }

    suspend fun pauseDownloads(itemIds: List<String>) {
        // Does nothing without a bound service or without ids.
        if (storageService == null || itemIds.isEmpty()) {
            return
        }
        return withContext(Dispatchers.IO) {
            itemIds.forEach { updateInfo(it, state = 3) }
            // The active download stops only if it is one of the paused ids;
            // resumeNextDownloadIfNeeded then starts another item only if none is active.
            if (loadingItem?.id in itemIds) {
                stopAllDownloads()
            }
            resumeNextDownloadIfNeeded()
        }
    }

    suspend fun resumeDownload(itemId: String) {
        resumeDownloads(listOf(itemId))
    }

    suspend fun resumeDownloads(itemIds: List<String>) {
        return withContext(Dispatchers.IO) {
            // Sets state 1, the same code stopAllDownloads writes back for interrupted items. A
            // running download is not interrupted; a new one starts only when idle.
            itemIds.forEach { updateInfo(it, state = 1) }
            resumeNextDownloadIfNeeded()
        }
    }

    protected abstract fun selectBestTrack(infos: Array<PlayerTrackInfo>): Int

    internal abstract fun getInfoStorage(): DownloadsInfoStorageBase<TItem>

    protected abstract fun getItemPath(item: TItem): String

    protected abstract fun onDownloadError(type: DownloadErrorType, message: String?)

    protected abstract fun createNotificationIntent(service: TalneMexMediaStorageService): PendingIntent

    protected abstract suspend fun startDownload(itemId: String, item: TItem)

    /**
     * A null or blank path means no storage has been chosen yet. sizeInMb is the recorded or
     * chosen track size, and percentDownload is the last reported percent.
     */
    data class LoadingItem(
            val id: String,
            val path: String?,
            val sizeInMb: Int,
            val percentDownload: Int,
            val hasExpirationDate: Boolean = false,
            val expiresAt: Date? = null)

    internal suspend fun resumeNextDownloadIfNeeded(report: Boolean = false) {
        DebugLog.debug(this, "resumeNextDownloadIfNeeded", "mylog")
        // This guard is what keeps an active download from being replaced; report is passed on to
        // getNextFromQueue.
        if (loadingItem == null) {
            DebugLog.debug(this, "call resumeNextDownload", "mylog")
            resumeNextDownload(report)
        }
    }

    protected suspend fun startContentLoading(id: String, path: String, watchPosition: Int, hasExpirationDate: Boolean): Unit? {
        // The flag is stored so that, at 100%, serviceOnProgress asks the player for an expiry
        // date. The call returns null when no service is bound.
        loadingItem = loadingItem?.copy(hasExpirationDate = hasExpirationDate)
        updateInfo(id, 2, watchedMs = watchPosition)
        Log.debugFor(this, "startContentLoading service != null: ${storageService != null}, url: $path")
        return storageService?.openContent(path, id)
    }

    /**
     * Called after every updateInfo and after deletions.
     */
    internal open fun onDownloadsUpdated() {
    }

    fun handleWatchCompleted(id: String, watchProgressMs: Int) {
        launchIo {
            updateInfo(id, watchedMs = watchProgressMs)
        }
    }

    suspend fun getStorageInfos(): List<StorageInfo> {
        return StorageUtils.toStorageInfos(getInfoStorage().getOccupiedBytesByPath())
    }

    fun createDownloadHandle(contentId: String): PlaybackListener {
        return DownloadProgressHeartbeatService(this, contentId)
    }

    /**
     * Every write goes to the info storage and is followed by onDownloadsUpdated.
     */
    suspend fun updateInfo(
            id: String,
            state: Int? = null,
            path: String? = null,
            size: Int? = null,
            percentsDownloaded: Int? = null,
            expiresAt: Date? = null,
            streamExpiresAt: Date? = null,
            watchedMs: Int? = null,
            videoWidth: Int? = null) {
        getInfoStorage().updateInfo(id, state, path, size, percentsDownloaded, expiresAt, streamExpiresAt, watchedMs, videoWidth)
        onDownloadsUpdated()
    }

    suspend fun getDownloadInfo(id: String): DownloadInfo? = getInfoStorage().selectInfoById(id)

    suspend fun getItem(id: String): TItem? = getInfoStorage().selectById(id)

    suspend fun deleteDownloads(itemsIds: List<String>) {
        withContext(Dispatchers.IO) {
            // Stops first if the active item is being deleted. Content and info are removed for
            // each id, listeners are notified once, and the next item starts only if none is
            // active.
            if (loadingItem?.id in itemsIds) {
                stopAllDownloads()
            }
            itemsIds.forEach {
                storageService?.deleteContent(it)
                getInfoStorage().delete(it)
            }
            onDownloadsUpdated()
            resumeNextDownloadIfNeeded()
        }
    }

    suspend fun deleteDownload(id: String) {
        withContext(Dispatchers.IO) {
            if (loadingItem?.id == id) {
                stopAllDownloads()
            }
            storageService?.deleteContent(id)
            getInfoStorage().delete(id)
            onDownloadsUpdated()
            resumeNextDownloadIfNeeded()
        }
    }

    companion object {
        /**
         * Disconnected is never valid and Wi-Fi always is. Any other connection is valid only when
         * Wi-Fi-only is off: mobile data with wiFiOnly true gives false.
         */
        private fun isConnectionValid(status: ConnectionStatus, wiFiOnly: Boolean) =
                status != ConnectionStatus.DISCONNECTED && (status == ConnectionStatus.CONNECTED_WIFI || !wiFiOnly)

        private fun delayedConnectionCheck(isConnectionValid: Boolean): Observable<Boolean> {
            // A true result first emits false, then true after five seconds. If switchMap receives
            // a false within those five seconds, the pending true is dropped.
            return if (isConnectionValid) {
                Observable
                        .just(isConnectionValid)
                        .delay(5000, TimeUnit.MILLISECONDS)
                        .startWith(false)
            } else {
                Observable.just(isConnectionValid)
            }
        }
    }
}
