/*
 * Wraps a downloaded audio show part with its nullable expiry date and uses the wrapped item's id
 * as its identity in the diff list.
 */
package com.talnemex.smartphone.screens.downloads.audioshow

import com.talnemex.difflist.Identifiable
import com.talnemex.smartphone.features.downloads.DownloadItem
import java.util.Date

data class AudioShowPart(
    val item: DownloadItem.AudioShowPartItem,
    val expiresAt: Date?
) : Identifiable {
    override val id: String
        get() = item.id
}
