package com.talnemex.utils

import android.view.View
import app.radio.model.RadioStation
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.smartphone.R
import com.talnemex.smartphone.holders.ContentCardViewHolder

/**
 * Stateless object: it needs no router because playRadioStation handles taps, so one instance
 * serves every registration.
 */
object RadioStationBinder : (Unit, View) -> ItemViewHolder<RadioStation> {

    override fun invoke(p1: Unit, p2: View): ItemViewHolder<RadioStation> {
        DiffAdapterUtils.applyGridItemWidth(p2, R.integer.poster_carousel_item_columns)
        return ContentCardViewHolder(p2, playRadioStation)
    }
}
