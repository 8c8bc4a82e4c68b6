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
) : Identifiable, PlayableContentProvider {
    override val id: String
        get() = info.id

    /** A catchup plays its recording and the programme on air plays the channel; others give null. */
    override val playableInfo = when (info.type) {
        EventType.CATCHUP -> catchupPlayableInfo
        EventType.CURRENT -> channelPlayableInfo
        else -> null
    }

    val event: ProgramEventItem
        get() = info
}
