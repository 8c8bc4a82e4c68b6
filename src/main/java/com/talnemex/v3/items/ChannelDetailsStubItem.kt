/*
 * Holds a reduced channel record with only favorite status and info; its fromDto sets favorite to
 * false, where ChannelDetailsItem.fromDto leaves it null.
 */
package com.talnemex.v3.items

import com.talnemex.v3.dto.ChannelDetailsDto

data class ChannelDetailsStubItem(
    val favorite: Boolean?,
    val info: ChannelDetailsInfoItem
) {
    companion object {
        fun fromDto(dto: ChannelDetailsDto) = ChannelDetailsStubItem(
            favorite = false,
            info = ChannelDetailsInfoItem.fromDto(dto)
        )
    }
}
