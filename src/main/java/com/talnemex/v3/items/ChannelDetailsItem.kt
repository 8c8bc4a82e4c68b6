/*
 * Holds a channel details record (info, events grouped by day, playback data and time-shift
 * events), and takes the info's id as its own id for Identifiable.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable
import com.talnemex.v3.dto.ChannelDetailsDto

data class ChannelDetailsItem (
    val favorite: Boolean?,
    val info: ChannelDetailsInfoItem,
    val eventsByDay: List<DayEvents>,
    override val playableInfo: PlayableContentInfo,
    val timeShiftEvents: List<ProgramEventItem>
) : Identifiable, PlayableContentProvider {
    companion object {
        /**
         * Builds only the info and playable data from the DTO; favorite is null and both event
         * lists are empty.
         */
        fun fromDto(dto: ChannelDetailsDto) = ChannelDetailsItem(
            favorite = null,
            info = ChannelDetailsInfoItem.fromDto(dto),
            eventsByDay = emptyList(),
            playableInfo = PlayableContentInfo.fromDto(dto),
            timeShiftEvents = emptyList()
        )
    }

    override val id = info.id
}
