package com.talnemex.libcommonutils.date

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Dates and times in the forms the API takes in queries.
 */
object DateFormatHelper {
    private fun format(pattern: String, utc: Boolean, date: Date): String =
        SimpleDateFormat(pattern, Locale.US).apply {
            if (utc) timeZone = TimeZone.getTimeZone("UTC")
        }.format(date)

    /** Full UTC time, e.g. 2021-03-04T10:15:00.000Z. */
    fun formatDateString(date: Date): String = format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", true, date)

    fun formatDateString(timeMillis: Long): String = formatDateString(Date(timeMillis))

    /** The UTC calendar day, yyyy-MM-dd. */
    fun formatDateOnly(date: Date): String = format("yyyy-MM-dd", true, date)

    fun formatDateOnly(timeMillis: Long): String = formatDateOnly(Date(timeMillis))

    /** The calendar day in the device time zone, yyyy-MM-dd. */
    fun formatDateOnlyNoUtc(date: Date): String = format("yyyy-MM-dd", false, date)

    fun formatDateOnlyNoUtc(timeMillis: Long): String = formatDateOnlyNoUtc(Date(timeMillis))
}
