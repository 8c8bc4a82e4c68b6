/*
 * Header row for the details list, holding show info, availability, download-all and playing flags
 * and an optional vote; its Identifiable id is copied from info.id.
 */
package com.talnemex.smartphone.screens.audioshowDetails

import com.talnemex.difflist.Identifiable
import com.talnemex.v3.items.VoteItem

data class AudioshowHeader(
        val info: AudioshowDetails.Info,
        val availability: Availability,
        val canDownloadAllParts: Boolean,
        val isPlaying: Boolean,
        val vote: VoteItem?
) : Identifiable {
    override val id: String = info.id
}
