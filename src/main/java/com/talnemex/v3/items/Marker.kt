package com.talnemex.v3.items

import app.android.keyed.Keyed

/**
 * A label on a content card, e.g. "new"; key is the API value, the resources style the label.
 */
enum class Marker(
    override val key: String,
    val titleRes: Int,
    val backgroundRes: Int,
    val textColorRes: Int
) : Keyed {
    NEW("new", R.string.marker_new, R.drawable.marker_background, R.color.marker_text),
    EXCLUSIVE("exclusive", R.string.marker_exclusive, R.drawable.marker_background, R.color.marker_text),
    FREE("free", R.string.marker_free, R.drawable.marker_background, R.color.marker_text)
}
