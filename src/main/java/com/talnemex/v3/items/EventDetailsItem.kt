package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable

/**
 * A programme event with its programme, the channel's other events, and how to play it live or
 * as catchup.
 */
data class EventDetailsItem(
    val info: ProgramEventItem,
    val availableCatchups: List<ProgramEventItem>,
    val timeShiftEvents: List<ProgramEventItem>,
    val futureEvents: List<ProgramEventItem>,
    val program: ProgramInfoItem,
    val catchupPlayableInfo: PlayableContentInfo?,
    val channelPlayableInfo: PlayableContentInfo
) : Identifiable {
    override val id: String
        get() = info.id

    val event: ProgramEventItem
        get() = info
}
