/*
 * Returns a coroutine action that pauses the download of the given part, keyed by its id.
 */
package com.talnemex.smartphone.screens.audioshowDetails

import com.talnemex.smartphone.features.downloads.DownloadsManager
import kotlinx.coroutines.CoroutineScope

fun pausePartDownload(
    part: AudioshowDetails.Part
): suspend CoroutineScope.() -> Unit = {
    DownloadsManager.pauseDownload(part.id)
}
