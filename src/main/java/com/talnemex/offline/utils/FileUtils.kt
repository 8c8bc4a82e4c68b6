package com.talnemex.offline.utils

import java.io.File

/**
 * Checks on downloaded files.
 */
object FileUtils {
    fun isFileExists(path: String?): Boolean = path != null && File(path).exists()
}
