/*
 * Builds one styled line from a list of ratings, each shown as a bold, colored title followed by
 * its value.
 */
package com.talnemex.utils

import android.graphics.Typeface.BOLD
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import com.talnemex.v3.dto.RatingDto
import app.android.html.joinToSpanned
import java.util.Locale

object RatingFormatter {
    /** The object itself, for callers that reach it as `instance`. */
    @JvmField
    val instance = this

    /**
     * Returns null for a null list. Ratings of exactly zero or without a name are dropped, values
     * get one decimal place, and entries are joined with two spaces.
     */
    fun formatRatings(ratings: List<RatingDto>?, colorSpec: Int): SpannedString? =
        ratings?.filter { it.displayValue != 0f }
            ?.mapNotNull { rating ->
                rating.displayName?.let { label ->
                    formatRating(label, colorSpec, String.format(Locale.getDefault(), "%.1f", rating.displayValue))
                }
            }?.joinToSpanned("  ")

    fun formatRating(title: String, colorSpec: Int, value: String): CharSequence =
        SpannableStringBuilder().apply {
            append("$title: $value")
            // Both spans cover only the title, so for "Critics" they run from 0 to 7 and ": value"
            // stays plain.
            setSpan(StyleSpan(BOLD), 0, title.length, 0)
            setSpan(ForegroundColorSpan(colorSpec), 0, title.length, 0)
        }
}
