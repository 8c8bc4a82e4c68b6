package com.talnemex.libcommonutils

import java.util.Date

/**
 * ISO 8601 date parsing, as [DateUtils2] does it.
 */
object DateUtils {
    fun parseDateString(value: String?): Date? = DateUtils2.parseDateString(value)
}
