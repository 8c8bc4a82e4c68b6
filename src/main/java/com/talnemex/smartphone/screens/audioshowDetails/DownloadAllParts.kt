/*
 * Returns a coroutine action that hands the whole list of parts to DownloadsManager, which queues
 * or starts their downloads.
 */
package com.talnemex.smartphone.screens.audioshowDetails

import com.talnemex.smartphone.features.downloads.DownloadsManager
import kotlinx.coroutines.CoroutineScope

fun downloadAllParts(
    parts: List<AudioshowDetails.Part>
): suspend CoroutineScope.() -> Unit = {
    DownloadsManager.queueOrStartAudioShowPartsDownload(parts)
}
