/*
 * Formats a count of seconds as m:ss-style clock text, reusing one shared StringBuilder that each
 * call clears.
 */
package com.talnemex.utils

object TimeFormatter {
    private val timeStringBuilder = StringBuilder()

    /**
     * Hours appear only when nonzero. For example, 3725 gives minutes 62, hours 1, seconds 5 and
     * minuteOfHour 2, so the result is "1:02:05", while 65 gives "01:05".
     */
    fun formatDuration(startTime: Int): String {
        val minutes = startTime / 60
        val hours = minutes / 60
        val seconds = startTime - minutes * 60
        val minuteOfHour = minutes - hours * 60
        timeStringBuilder.apply {
            setLength(0)
            if (hours > 0) {
                append(hours)
                append(':')
            }
            if (minuteOfHour < 10) append('0')
            append(minuteOfHour)
            append(':')
            if (seconds < 10) append('0')
            append(seconds)
        }
        return timeStringBuilder.toString()
    }
}
