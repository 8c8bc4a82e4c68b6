package com.talnemex.v3.items

import app.android.keyed.Keyed

/**
 * Unit of a rent or watch period as the API names it.
 */
enum class PeriodUnit(override val key: String) : Keyed {
    MINUTES("minutes"),
    HOURS("hours"),
    DAYS("days"),
    WEEKS("weeks"),
    MONTHS("months"),
    YEARS("years"),
    UNLIMITED("unlimited"),
    UNKNOWN("unknown");

    companion object {
        fun fromString(value: String?): PeriodUnit = values().find { it.key == value } ?: UNKNOWN
    }
}
