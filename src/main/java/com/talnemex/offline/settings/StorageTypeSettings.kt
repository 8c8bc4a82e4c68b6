package com.talnemex.offline.settings

import com.talnemex.offline.utils.StorageInfo

/**
 * The storage kinds a user can prefer for downloads.
 */
enum class StorageTypeSettings(val value: StorageInfo.Type) {
    INTERNAL(StorageInfo.Type.INTERNAL),
    EXTERNAL(StorageInfo.Type.EXTERNAL)
}
