package com.talnemex.v3.items

import android.widget.TextView

import b.g.h.a

import com.talnemex.kotlin.extensions.view.setVisible

fun bind(marker: Marker?, view: TextView) {
    // A null marker only hides the view; earlier text and colours stay set.
    if (marker == null) {
        view.setVisible(false)
    } else {
        view.text = view.context.getString(marker.titleRes)
        view.setBackgroundResource(marker.backgroundRes)
        view.setTextColor(a.d(view.context, marker.textColorRes))
        view.setVisible(true)
    }
}
