/*
 * Hands one part to the downloads manager, which queues or starts its download.
 */
package com.talnemex.smartphone.screens.audioshowDetails

import com.talnemex.smartphone.features.downloads.DownloadsManager

suspend fun startPartDownload(part: AudioshowDetails.Part) {
    DownloadsManager.queueOrStartAudioShowPartDownload(part)
}
