package com.talnemex.libtvmediaplayer

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Binder
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.talnemex.libcommonutils.storage.StorageHelper
import com.talnemex.libmediaplayercommon.base.player.PlayerTrackInfo
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * The bound, foreground service that does the downloads: it opens a content's stream, tells its
 * size as one track, then copies the stream into a file of the chosen storage, reporting progress
 * to its [Listener] and in a notification.
 */
class TalneMexMediaStorageService : Service() {

    interface Listener {
        fun onProgress(percent: Int)
        fun onPrepared()
        fun onError(what: Int, extra: Int)
    }

    inner class LocalBinder : Binder() {
        fun getService(): TalneMexMediaStorageService? = this@TalneMexMediaStorageService
    }

    /** What is known of a stored content; it carries no licence, so no expiry. */
    class StorageTrackInfo(val mExpirationDate: Int)

    private val binder = LocalBinder()
    private val executor = Executors.newSingleThreadExecutor()
    private val client = OkHttpClient()

    private var listener: Listener? = null
    private var title: String = ""
    private var notificationIntent: PendingIntent? = null
    private var contentUrl: String? = null
    private var contentId: String? = null
    private var contentBytes: Long = -1
    private var task: Future<*>? = null
    private var foreground = false

    /** Raised by [stop]; a task started under an older value has been cancelled. */
    @Volatile
    private var generation = 0

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onDestroy() {
        stop()
        executor.shutdownNow()
        super.onDestroy()
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /** The name of the content to download, shown in the notification. */
    fun setSource(title: String, description: String?) {
        this.title = listOfNotNull(title, description).joinToString(" ")
    }

    fun setNotificationIntent(intent: PendingIntent) {
        notificationIntent = intent
    }

    /** Starts the foreground notification; the content itself is opened by [openContent]. */
    fun prepare() {
        showNotification(0, 0, true)
    }

    /** Opens the stream of content [id]; once its size is known, [Listener.onPrepared] follows. */
    fun openContent(url: String, id: String) {
        stop()
        contentUrl = url
        contentId = id
        contentBytes = -1
        val started = generation
        task = executor.submit {
            val cancelled = { started != generation }
            try {
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code()}")
                    contentBytes = response.body()?.contentLength() ?: -1
                }
                if (!cancelled()) listener?.onPrepared()
            } catch (e: IOException) {
                if (!cancelled()) listener?.onError(ERROR_NETWORK, 0)
            }
        }
    }

    /**
     * The stream as a video track at each download width (it has one rendition, stored whichever is
     * chosen); the size is that of the stream in megabytes, at least 1.
     */
    fun getTrackInfo(): Array<PlayerTrackInfo> {
        if (contentUrl == null) return emptyArray()
        val sizeMb = if (contentBytes > 0) ((contentBytes + MB - 1) / MB).toInt() else 1
        return WIDTHS.mapIndexed { i, width -> PlayerTrackInfo(PlayerTrackInfo.TYPE_VIDEO, i, title, width = width, size = sizeMb) }
            .toTypedArray()
    }

    /** Copies the opened stream into the storage at [storageIndex] of StorageHelper's paths. */
    fun startLoading(storageIndex: Int, bitrate: Int) {
        val url = contentUrl ?: return
        val id = contentId ?: return
        val storage = StorageHelper.getInstance().getStoragePaths().getOrNull(storageIndex) ?: run {
            listener?.onError(ERROR_STORAGE, 0)
            return
        }
        val started = generation
        task = executor.submit { download(url, File(storage, fileName(id))) { started != generation } }
    }

    private fun download(url: String, target: File, cancelled: () -> Boolean) {
        val partial = File(target.path + ".part")
        try {
            // A download stopped earlier goes on from where it stopped.
            val kept = partial.length()
            val request = Request.Builder().url(url)
            if (kept > 0) request.header("Range", "bytes=$kept-")
            client.newCall(request.build()).execute().use { response ->
                if (!response.isSuccessful) {
                    partial.delete()
                    throw IOException("HTTP ${response.code()}")
                }
                val body = response.body() ?: throw IOException("empty body")
                val resumed = response.code() == 206
                var done = if (resumed) kept else 0L
                val total = body.contentLength().takeIf { it > 0 }?.plus(done) ?: contentBytes
                var lastPercent = -1
                partial.parentFile?.mkdirs()
                body.byteStream().use { input ->
                    FileOutputStream(partial, resumed).use { output ->
                        val buffer = ByteArray(64 * 1024)
                        while (!cancelled()) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            done += read
                            // 100 is reported only once the file is complete.
                            val percent = if (total > 0) (done * 100 / total).toInt().coerceAtMost(99) else 0
                            if (percent != lastPercent) {
                                lastPercent = percent
                                listener?.onProgress(percent)
                            }
                        }
                    }
                }
            }
            // A stopped download keeps its partial file, to go on with later.
            if (cancelled()) return
            target.delete()
            if (!partial.renameTo(target)) throw IOException("cannot store $target")
            listener?.onProgress(100)
            showNotification(0, 0, false)
        } catch (e: IOException) {
            if (!cancelled()) listener?.onError(ERROR_NETWORK, 0)
        }
    }

    /** Shows the downloaded and total megabytes in the notification. */
    fun updateProgress(downloadedMb: Int, totalMb: Int) {
        showNotification(downloadedMb, totalMb, true)
    }

    /** Stops the running download; its partial file is kept. */
    fun stop() {
        generation++
        task?.cancel(false)
        task = null
    }

    /** Stops any download and leaves the foreground. */
    fun release() {
        stop()
        contentUrl = null
        contentId = null
        if (foreground) {
            stopForeground(true)
            foreground = false
        }
    }

    /** Null when content [id] is not stored. */
    fun getStorageTrackInfo(id: String): Array<StorageTrackInfo>? =
        findContentFile(id)?.let { emptyArray() }

    fun deleteContent(id: String) {
        StorageHelper.getInstance().getStoragePaths().forEach {
            File(it, fileName(id)).delete()
            File(it, fileName(id) + ".part").delete()
        }
    }

    private fun showNotification(downloadedMb: Int, totalMb: Int, ongoing: Boolean) {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW))
        }
        val notification: Notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(if (ongoing) android.R.drawable.stat_sys_download else android.R.drawable.stat_sys_download_done)
            .setContentTitle(title)
            .setContentText(if (totalMb > 0) "$downloadedMb / $totalMb MB" else null)
            .setProgress(totalMb, downloadedMb, ongoing && totalMb <= 0)
            .setContentIntent(notificationIntent)
            .setOngoing(ongoing)
            .setOnlyAlertOnce(true)
            .build()
        if (ongoing) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
            } else {
                startForeground(NOTIFICATION_ID, notification)
            }
            foreground = true
        } else {
            if (foreground) {
                stopForeground(false)
                foreground = false
            }
            manager.notify(NOTIFICATION_ID, notification)
        }
    }

    companion object {
        /** The error code of a failed network read; DownloadsManagerBase tolerates it 10 times. */
        const val ERROR_NETWORK = -2001
        const val ERROR_STORAGE = -1
        private const val CHANNEL_ID = "downloads"
        private const val NOTIFICATION_ID = 2001
        private const val MB = 1024L * 1024L
        /** A width for each download quality, from 360p to 4K. */
        private val WIDTHS = intArrayOf(640, 1024, 1280, 1920, 3840, 4096)

        private fun fileName(id: String) = "$id.media"

        /** The stored file of content [id], or null when it is not downloaded. */
        @JvmStatic
        fun findContentFile(id: String): File? =
            StorageHelper.getInstance().getStoragePaths().map { File(it, fileName(id)) }.firstOrNull { it.isFile }
    }
}
