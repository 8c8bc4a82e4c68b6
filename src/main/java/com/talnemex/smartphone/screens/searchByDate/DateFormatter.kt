/*
 * Converts between dates and day.month.year text for the date search screen, using one shared
 * formatter both ways, and computes the last minute of a day for range ends.
 */
package com.talnemex.smartphone.screens.searchByDate

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object DateFormatter {
    private val dateFormat: SimpleDateFormat = SimpleDateFormat("dd.MM.yyyy")

    fun format(date: Date): String {
        return dateFormat.format(date)
    }

    fun parse(value: String?): Date? {
        // Null or empty text gives null; other text goes straight to the formatter, whose parse
        // throws ParseException if the text does not match.
        return if (value != null && value.length > 0) dateFormat.parse(value) else null
    }

    // Returns the last minute (23:59) of the given day.
    fun endOfDay(date: Date?): Date {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        // Midnight of the next day minus one minute, e.g. 5 March 14:30 becomes 5 March 23:59.
        calendar.add(Calendar.DATE, 1)
        calendar.add(Calendar.MINUTE, -1)
        return calendar.time
    }
}
