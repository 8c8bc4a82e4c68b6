package com.talnemex.offline.utils

import android.os.Environment
import android.os.StatFs
import com.talnemex.libcommonutils.storage.StorageHelper
import java.io.File

/**
 * Space and kind of the storages downloads are kept on.
 */
object StorageUtils {

    /** Free bytes on the storage holding path, 0 when it cannot be read. */
    fun getFreeBytes(path: String): Long = try {
        StatFs(path).availableBytes
    } catch (e: IllegalArgumentException) {
        0L
    }

    private fun getTotalBytes(path: String): Long = try {
        StatFs(path).totalBytes
    } catch (e: IllegalArgumentException) {
        0L
    }

    /** Removable storages are external; the emulated primary storage is internal. */
    fun getStorageType(path: String): StorageInfo.Type =
        if (Environment.isExternalStorageRemovable(File(path))) StorageInfo.Type.EXTERNAL else StorageInfo.Type.INTERNAL

    /** Whether the storage of path is mounted. */
    fun isAvailable(path: String?): Boolean =
        path != null && Environment.getExternalStorageState(File(path)) == Environment.MEDIA_MOUNTED

    /** One entry per mounted storage; occupiedBytesByPath gives the bytes downloads take on each. */
    fun toStorageInfos(occupiedBytesByPath: Map<String, Long>): List<StorageInfo> =
        StorageHelper.getInstance().getStoragePaths().map { path ->
            StorageInfo(
                storage = File(path),
                type = getStorageType(path),
                totalBytes = getTotalBytes(path),
                freeBytes = getFreeBytes(path),
                downloadsBytes = occupiedBytesByPath[path] ?: 0L
            )
        }
}
