package com.talnemex.utils

import android.content.res.Resources
import com.talnemex.smartphone.R
import java.util.concurrent.TimeUnit

/** Formats a remaining time as a count and a unit word (days, hours or minutes). */
object TimeLeftFormatter {

    /**
     * The largest whole unit of [timeLeftMs]: (count, unit). [compact] rounds up to the next unit
     * when at least half of it is left (47 hours -> 2 days), otherwise whole units are counted down.
     */
    fun formatTimeLeft(resources: Resources, timeLeftMs: Long, compact: Boolean = false): Pair<String, String> {
        val ms = timeLeftMs.coerceAtLeast(0L)
        val days = TimeUnit.MILLISECONDS.toDays(ms + if (compact) TimeUnit.HOURS.toMillis(12) else 0L)
        val hours = TimeUnit.MILLISECONDS.toHours(ms + if (compact) TimeUnit.MINUTES.toMillis(30) else 0L)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(ms).coerceAtLeast(1L)
        val (count, plural) = when {
            days > 0 -> days to R.plurals.day
            hours > 0 -> hours to R.plurals.hour
            else -> minutes to R.plurals.minute
        }
        return count.toString() to resources.getQuantityString(plural, count.toInt())
    }

    /** The time left from now until [timeMillis] as one text, e.g. "3 days". */
    fun formatTimeLeftUntil(resources: Resources, timeMillis: Long, compact: Boolean): String =
        formatTimeLeft(resources, timeMillis - System.currentTimeMillis(), compact)
            .let { (count, unit) -> "$count $unit" }
}
