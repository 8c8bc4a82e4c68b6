package com.talnemex.v3.items

/**
 * The programme events of one day.
 */
data class DayEvents(
    val day: Day,
    val events: List<ProgramEventItem>
)
