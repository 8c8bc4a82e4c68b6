/*
 * Wraps a byte count, derives 1000-based units lazily, and formats with the largest unit above
 * one.
 */
package com.talnemex.offline

import android.content.res.Resources

data class DownloadSize private constructor(val bytes: Long) {
    val kilobytes by lazy { bytes / 1000 }
    val megabytes by lazy { bytes / 1000000f }
    val gigabytes by lazy { bytes / 1000000000f }

    /**
     * For example, 1,500,000 bytes gives 1.5 megabytes and uses mb_formatted; exactly
     * 1,000,000,000 bytes also uses megabytes, because the comparison is strict.
     */
    fun format(resources: Resources) = when {
        gigabytes > 1 -> resources.getString(R.string.gb_formatted, gigabytes)
        megabytes > 1 -> resources.getString(R.string.mb_formatted, megabytes)
        else -> resources.getString(R.string.kb_formatted, kilobytes)
    }

    companion object {
        fun ofMegabytes(megabytes: Long) = DownloadSize(megabytes * 1000000)
        fun ofBytes(bytes: Long) = DownloadSize(bytes)
    }
}
