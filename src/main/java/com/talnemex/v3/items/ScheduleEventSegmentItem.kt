package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable

/** A program event shown as a card of a schedule segment in the vertical grid. */
data class ScheduleEventSegmentItem(val event: ProgramEventInfoItem) : Identifiable {
    override val id: String
        get() = event.id
}
