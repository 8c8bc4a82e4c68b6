package com.talnemex.libcommonutils.storage

import android.os.Environment
import com.talnemex.libapplication.BaseApplication

/**
 * The storages downloads can be kept on: the app's directory on each mounted external storage,
 * the built-in one first.
 */
class StorageHelper private constructor() {

    fun getStoragePaths(): List<String> =
        BaseApplication.instance.getExternalFilesDirs(null)
            .filterNotNull()
            .filter { Environment.getExternalStorageState(it) == Environment.MEDIA_MOUNTED }
            .map { it.absolutePath }

    companion object {
        private val shared by lazy { StorageHelper() }

        @JvmStatic
        fun getInstance(): StorageHelper = shared
    }
}
