/*
 * Formats dates with a fixed set of patterns, and builds Jalali output by hand from JalaliCalendar
 * when the UI language is Persian. The today check and the time and short-date helpers use the
 * platform's DateUtils instead, so they never produce Jalali dates.
 */
package com.talnemex.utils

import android.content.Context
import android.text.format.DateUtils
import androidx.annotation.StringRes
import com.talnemex.app.TvApplication
import com.talnemex.utils.JalaliCalendar.JalaliDate
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateFormatter {
    /** The object itself, for callers that reach it as `instance`. */
    @JvmField
    val instance = this

    /**
     * Each index here must match the case with the same number in formatJalaliParts, since one
     * index chosen by the public methods selects both.
     */
    private val datePatterns = arrayOf(
        "d MMMM",
        "EE",
        "d MMMM\nEE",
        "d MMMM, EEEE",
        "dd.MM.yyyy",
        "d MMMM yyyy",
        "yyyy"
    )

    /**
     * Built once, with the locale that is current when the object is first used; a later locale
     * change does not rebuild them.
     */
    private val formatters = datePatterns.map { SimpleDateFormat(it, Locale.getDefault()) }

    private fun isPersianLocale() = TvApplication.instance.resources.configuration.locale.language == "fa"

    private fun isToday(date: Long): Boolean {
        val calendar = Calendar.getInstance().also { it.timeInMillis = date }
        val now = Calendar.getInstance()
        // Compares day of year and year in the default time zone.
        return calendar.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) &&
            calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)
    }

    private fun formatByIndex(patternIndex: Int, date: Date): String {
        return when {
            // The Persian check comes first, so under that locale the SimpleDateFormat list is
            // never used. An out-of-range index gives an empty string on either path.
            isPersianLocale() -> formatJalali(patternIndex, date)
            patternIndex >= 0 && patternIndex < datePatterns.size -> formatters[patternIndex].format(date)
            else -> ""
        }
    }

    private fun formatJalali(patternIndex: Int, date: Date): String {
        val jalaliDate = JalaliCalendar.toJalali(JalaliDate(date))
        return formatJalaliParts(patternIndex, jalaliDate, date)
    }

    private fun formatJalaliParts(patternIndex: Int, jalaliDate: JalaliDate, date: Date): String {
        val day = String.format(Locale.getDefault(), "%d", jalaliDate.day)
        val year = String.format(Locale.getDefault(), "%d", jalaliDate.year)
        val monthName = JalaliCalendar.monthName(jalaliDate.month)
        // Date.day is the day of the week, with Sunday as 0, taken from the Gregorian date rather
        // than the Jalali one.
        val weekDay = JalaliCalendar.weekDayName(date.day)

        return when (patternIndex) {
            0 -> "$day $monthName"
            1 -> weekDay
            2 -> "$day $monthName\n$weekDay"
            3 -> "$day $monthName $weekDay"
            // Uses the month number, unpadded and separated by spaces, so day 7 of month 2 gives
            // "7 2 " followed by the year, unlike the Gregorian "dd.MM.yyyy".
            4 -> "$day ${jalaliDate.month} $year"
            5 -> "$day $monthName $year"
            6 -> year
            else -> ""
        }
    }

    fun formatDayMonth(date: Date) = formatByIndex(0, date)

    fun formatWeekDay(date: Date) = formatByIndex(1, date)

    fun formatDayMonthWeekDay(date: Date) = formatByIndex(2, date)

    fun formatDateOrToday(
        date: Date,
        context: Context,
        @StringRes showIfToday: Int
    ): String {
        return formatDateOrDefault(date, context, context.getString(showIfToday))
    }

    fun formatDateOrDefault(
        date: Date,
        context: Context,
        showIfToday: String
    ): String {
        // Any other day gets the platform's short date without the year, in the Gregorian
        // calendar, whatever the Persian check says.
        return if (isToday(date.time)) {
            showIfToday
        } else {
            DateUtils.formatDateTime(
                context,
                date.time,
                DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_NO_YEAR
            )
        }
    }

    fun formatTime(dateTime: Date, context: Context): String =
        DateUtils.formatDateTime(
            context,
            dateTime.time,
            DateUtils.FORMAT_SHOW_TIME
        )

    fun formatFullDate(date: Date) = formatByIndex(5, date)

    fun formatNumericDate(date: Date) = formatByIndex(4, date)

    fun formatYear(date: Date) = formatByIndex(6, date)
}
