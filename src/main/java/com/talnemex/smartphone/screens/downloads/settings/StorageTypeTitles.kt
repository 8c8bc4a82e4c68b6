package com.talnemex.smartphone.screens.downloads.settings

import com.talnemex.offline.utils.StorageInfo
import com.talnemex.smartphone.R

/**
 * The name of a kind of storage, as the downloads settings show it.
 */
fun StorageInfo.Type.getTitleRes(): Int = when (this) {
    StorageInfo.Type.INTERNAL -> R.string.downloads_storage_internal
    StorageInfo.Type.EXTERNAL -> R.string.downloads_storage_external
}
