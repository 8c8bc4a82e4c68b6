package app.android.html

/*
 * Extension forms of [htmlToSpanned] and [htmlToLinkedSpannable]: null for null or blank text.
 */

fun String?.htmlToSpanned() = htmlToSpanned(this)

fun String?.htmlToLinkedSpannable() = htmlToLinkedSpannable(this)
