/*
 * Binds an optional marker to a text view, hiding the view when there is none and otherwise
 * filling title, background and text colour from the marker's resource ids.
 */
package com.talnemex.v3.items

import android.widget.TextView

import androidx.core.content.ContextCompat

import com.talnemex.kotlin.extensions.view.setVisible

fun Marker?.bind(view: TextView) {
    val marker = this
    if (marker == null) {
        view.setVisible(false)
    } else {
        view.text = view.context.getString(marker.titleRes)
        view.setBackgroundResource(marker.backgroundRes)
        view.setTextColor(ContextCompat.getColor(view.context, marker.textColorRes))
        // Set visible again because an earlier null bind may have hidden this view.
        view.setVisible(true)
    }
}
