package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable

/**
 * An on-air channel in a list where one channel is the selected one.
 */
data class OnAirSelectableChannelItem(
    val channel: OnAirChannelItem,
    val isSelected: Boolean = false
) : Identifiable {
    override val id: String
        get() = channel.id
}
