/*
 * Builds the list of playback listeners for a stream: the clients from StreamHeartbeatFactory for
 * that stream and content, with a download listener appended when the downloads feature is
 * enabled.
 */
package com.talnemex.utils

import app.player.core.events.listener.PlaybackListener
import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.StreamItem

object ContentListBuilder {
    private fun getDownload(contentId: String): PlaybackListener? =
        with(DownloadsManager) {
            // Returns null when the feature is off, so that buildStreamList adds nothing.
            if (isFeatureEnabled()) createDownloadHandle(contentId) else null
        }

    /**
     * Stream listeners, plus the download's one when downloads are enabled.
     */
    fun buildStreamList(stream: StreamItem, content: PlayableContent): List<PlaybackListener> {
        var res = StreamHeartbeatFactory.createAllClients(stream, content)
        val download = getDownload(content.id)
        // The plus operator returns a new list with the download listener last.
        if (download != null) res = res + download
        return res
    }
}
