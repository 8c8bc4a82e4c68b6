/*
 * Returns a coroutine action that removes the downloaded part with the given id through
 * DownloadsManager.
 */
package com.talnemex.smartphone.screens.audioshowDetails

import com.talnemex.smartphone.features.downloads.DownloadsManager
import kotlinx.coroutines.CoroutineScope

fun deleteDownloadedPart(id: String): suspend CoroutineScope.() -> Unit = {
    DownloadsManager.deleteDownload(id)
}
