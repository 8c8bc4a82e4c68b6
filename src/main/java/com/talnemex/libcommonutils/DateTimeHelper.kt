package com.talnemex.libcommonutils

import java.util.Date

/**
 * ISO 8601 date parsing with a fallback, as [DateUtils2] parses.
 */
object DateTimeHelper {
    /** [fallback] when [value] is missing or not a date. */
    fun parseDate(value: String?, fallback: Date?): Date? = DateUtils2.parseDateString(value) ?: fallback
}
