/*
 * Combines a title with an optional channel and an optional event for one list row.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable

data class CurrentProgramLineItem(
    val title: String,
    val channelItem: ChannelDetailsItem?,
    val eventItem: RawEventItem?
) : Identifiable {
    /**
     * Rows without a channel all share the empty id, so they cannot be told apart by id.
     */
    override val id: String
        get() = channelItem?.id ?: ""
}
