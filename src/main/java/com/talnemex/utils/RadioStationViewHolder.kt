/*
 * Supplies a factory that wraps each row View in a ContentCardViewHolder, with playRadioStation as
 * its action.
 */
package com.talnemex.utils

import android.view.View
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.smartphone.holders.ContentCardViewHolder
import app.radio.model.RadioStation

val radioStationViewHolder: (Unit, View) -> ItemViewHolder<RadioStation> = { register, view ->
    ContentCardViewHolder(view, playRadioStation)
}
