/*
 * Turns collections and HTML into spanned text: items are joined into an immutable SpannedString,
 * and HTML is parsed, optionally with links added; null or blank HTML yields null.
 */
package app.android.html

import android.text.Html
import android.text.SpannableStringBuilder
import android.text.SpannedString

fun <T> Iterable<T>.joinToSpanned(
    separator: CharSequence = ", ",
    prefix: CharSequence = "",
    postfix: CharSequence = "",
    limit: Int = -1,
    truncated: CharSequence = "...",
    transform: ((T) -> CharSequence)? = null
): SpannedString {
    val spannable = joinTo(
        SpannableStringBuilder(),
        separator,
        prefix,
        postfix,
        limit,
        truncated,
        transform
    )
    return SpannedString(spannable)
}

fun htmlToLinkedSpannable(s: String?) =
    htmlToSpanned(s)?.linkifyWithUrlSpans()

/**
 * The one-argument Html.fromHtml is deprecated on newer API levels, so the warning is suppressed.
 */
@Suppress("DEPRECATION")
fun htmlToSpanned(s: String?) =
    if (s.isNullOrBlank()) {
        null
    } else {
        Html.fromHtml(s)
    }
