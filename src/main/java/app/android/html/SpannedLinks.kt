package app.android.html

import android.text.SpannableString
import android.text.Spanned
import android.text.style.URLSpan
import android.text.util.Linkify

/**
 * Adds links for all recognised patterns and keeps the [URLSpan]s the text already had.
 */
fun Spanned.linkifyWithUrlSpans(): SpannableString {
    val string = SpannableString(this)
    Linkify.addLinks(string, Linkify.ALL)
    // Linkify.addLinks removes existing URLSpans, so the receiver's spans are copied back at their
    // original positions.
    for (span in getSpans(0, length, URLSpan::class.java)) {
        string.setSpan(span, getSpanStart(span), getSpanEnd(span), 0)
    }
    return string
}

/**
 * Removes all of the [URLSpan]s from the spannable.
 */
fun Spanned.removeUrlSpans(): SpannableString {
    val string = SpannableString(this)
    // Spans are taken from the copy, so the receiver keeps its URLSpans.
    val urlSpans = string.getSpans(0, string.length, URLSpan::class.java)
    for (span in urlSpans) {
        string.removeSpan(span)
    }
    return string
}
