package com.talnemex.iotmppdata

import java.util.concurrent.TimeUnit

/** Time conversions and name helpers of the IoT models. */
object Utils {
    /** A number at the end of a name, e.g. 7 in "Scene 7"; group 1 is the number. */
    val templateForNumberAtTheEnd = Regex("""(\d+)\s*$""")

    fun hoursToSeconds(hours: Int): Long = TimeUnit.HOURS.toSeconds(hours.toLong())

    /** 30600 -> "08:30"; null -> "". */
    fun secondsToHHmm(seconds: Int?): String =
        seconds?.let { String.format("%02d:%02d", it / 3600, it % 3600 / 60) } ?: ""

    fun secondsToMillisNullable(seconds: Long?): Long? = seconds?.let { TimeUnit.SECONDS.toMillis(it) }
}
