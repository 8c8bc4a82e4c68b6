package com.talnemex.utils

import java.util.Calendar
import java.util.Date

/** Converts Gregorian dates to the Jalali (Persian solar) calendar and names its months and week days. */
object JalaliCalendar {

    /** A calendar date; month is 1-based. */
    data class JalaliDate(val year: Int, val month: Int, val day: Int) {
        /** The Gregorian date of [date] in the default time zone. */
        constructor(date: Date) : this(Calendar.getInstance().apply { time = date })

        private constructor(calendar: Calendar) : this(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH)
        )
    }

    private val monthNames = arrayOf(
        "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
        "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"
    )

    // Indexed by Date.day: 0 is Sunday.
    private val weekDayNames = arrayOf(
        "یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه", "جمعه", "شنبه"
    )

    private val gregorianDaysBeforeMonth = intArrayOf(0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334)

    /** The Jalali date of the Gregorian date [gregorian]. */
    @JvmStatic
    fun toJalali(gregorian: JalaliDate): JalaliDate {
        val gy = gregorian.year
        val gm = gregorian.month
        val gd = gregorian.day
        val gy2 = if (gm > 2) gy + 1 else gy
        var days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 +
            gd + gregorianDaysBeforeMonth[gm - 1]
        var jy = -1595 + 33 * (days / 12053)
        days %= 12053
        jy += 4 * (days / 1461)
        days %= 1461
        if (days > 365) {
            jy += (days - 1) / 365
            days = (days - 1) % 365
        }
        val jm = if (days < 186) 1 + days / 31 else 7 + (days - 186) / 30
        val jd = 1 + if (days < 186) days % 31 else (days - 186) % 30
        return JalaliDate(jy, jm, jd)
    }

    /** The name of Jalali month [month] (1..12); empty when out of range. */
    @JvmStatic
    fun monthName(month: Int): String = monthNames.getOrNull(month - 1) ?: ""

    /** The name of week day [dayOfWeek], 0 for Sunday through 6; empty when out of range. */
    @JvmStatic
    fun weekDayName(dayOfWeek: Int): String = weekDayNames.getOrNull(dayOfWeek) ?: ""
}
