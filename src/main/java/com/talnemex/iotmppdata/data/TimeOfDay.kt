/*
 * Maps day-schedule triggers to a small set of time-of-day choices, each with an integer key.
 * fromSchedule sorts a Trigger.Schedule into one of these choices. Sun schedules are sorted by
 * their sun event, period schedules by their all-day and specified-time checks, and any other
 * schedule becomes ALL_DAY. toSunEvent maps the two sun choices back to Trigger.SunEvent.
 */
package com.talnemex.iotmppdata.data

/***********************************************************************************************************************
 * Type of time interval inside one day
 **********************************************************************************************************************/
enum class TimeOfDay(val key: Int) {
    ALL_DAY(0),

    TIME_SPECIFIED(1),

    TIME_INTERVAL(2),

    SUNRISE_TO_SUNSET(3),

    SUNSET_TO_SUNRISE(4);

    companion object {
        /**
         * Searches Trigger.SunEvent values, not TimeOfDay entries, for a matching key, and returns
         * null when none matches.
         */
        fun find(key: Int): Trigger.SunEvent? {
            return Trigger.SunEvent.values().find { item -> item.key == key }
        }

        fun fromSchedule(schedule: Trigger.Schedule): TimeOfDay {
            return when (schedule) {
                is Trigger.ScheduleSun -> {
                    // Any sun event other than the two listed falls back to SUNSET_TO_SUNRISE.
                    when (schedule.sunEvent) {
                        Trigger.SunEvent.SUNRISE_TO_SUNSET -> SUNRISE_TO_SUNSET
                        Trigger.SunEvent.SUNSET_TO_SUNRISE -> SUNSET_TO_SUNRISE
                        else -> SUNSET_TO_SUNRISE
                    }
                }
                is Trigger.SchedulePeriod -> {
                    when {
                        // The all-day check runs first, so a period that passes both checks counts
                        // as ALL_DAY.
                        schedule.isAllDay() -> ALL_DAY
                        schedule.isAtSpecifiedTime() -> TIME_SPECIFIED
                        else -> TIME_INTERVAL
                    }
                }
                else -> {
                    ALL_DAY
                }
            }
        }

        fun toSunEvent(timeOfDay: TimeOfDay): Trigger.SunEvent {
            return when (timeOfDay) {
                SUNRISE_TO_SUNSET -> Trigger.SunEvent.SUNRISE_TO_SUNSET
                // Every non-sun choice, ALL_DAY included, maps to NONE.
                SUNSET_TO_SUNRISE -> Trigger.SunEvent.SUNSET_TO_SUNRISE
                else -> Trigger.SunEvent.NONE
            }
        }
    }
}
