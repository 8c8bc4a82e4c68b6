/*
 * Returns a coroutine action that resumes the download of the given part, keyed by its id.
 */
package com.talnemex.smartphone.screens.audioshowDetails

import com.talnemex.smartphone.features.downloads.DownloadsManager
import kotlinx.coroutines.CoroutineScope

fun resumePartDownload(
    part: AudioshowDetails.Part
): suspend CoroutineScope.() -> Unit = {
    DownloadsManager.resumeDownload(part.id)
}
