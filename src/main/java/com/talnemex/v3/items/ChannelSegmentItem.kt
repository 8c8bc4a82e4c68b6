package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable

/** A channel shown as a card of a channels segment in the vertical grid. */
data class ChannelSegmentItem(val channel: ShortChannelItem) : Identifiable {
    override val id: String
        get() = channel.id
}
