package com.talnemex.v3.items

/**
 * Where a programme event stands in time, and so what it offers: catchup, live, a reminder.
 */
enum class EventType {
    PAST,
    CATCHUP,
    CURRENT,
    FUTURE,
    FUTURE_WITH_REMINDER
}
