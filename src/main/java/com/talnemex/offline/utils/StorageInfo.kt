package com.talnemex.offline.utils

import java.io.File

/**
 * A storage downloads can go to: its size, free space and the space downloads take there.
 */
data class StorageInfo(
    val storage: File,
    val type: Type,
    val totalBytes: Long,
    val freeBytes: Long,
    val downloadsBytes: Long
) {
    /** The device's own storage, or a removable one such as an SD card. */
    enum class Type {
        INTERNAL,
        EXTERNAL
    }
}
