/*
 * Pairs a short episode with its playback info, watched percentage and optional download state, so
 * that one row of the downloads list can be drawn and compared.
 */
package com.talnemex.smartphone.screens.downloads.series

import com.talnemex.difflist.Identifiable
import com.talnemex.offline.DownloadInfo
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.HasContentIdentity
import com.talnemex.v3.items.PlayableContentInfo
import com.talnemex.v3.items.PlayableContentProvider
import com.talnemex.v3.items.ShortEpisodeItem

data class DownloadsEpisode(val episode: ShortEpisodeItem,
                            override val playableInfo: PlayableContentInfo,
                            val watchedPercents: Int,
                            val downloadInfo: DownloadInfo?) : Identifiable,
                                               PlayableContentProvider, HasContentIdentity {
    /**
     * The id is taken from the wrapped episode, so two rows for the same episode share an id
     * whatever their progress or download state.
     */
    override val id: String = episode.id

    override val contentIdentity: ContentIdentity = episode.contentIdentity
}
