package com.talnemex.utils

import app.radio.model.RadioStation
import com.talnemex.smartphone.screens.audioshowPlayer.AudioPlayerStartingHelper
import com.talnemex.utils.lifecycle.ActivityHolder
import com.talnemex.v3.items.PlayableContent

object RadioStationClickListener {
    fun playRadioStation(item: RadioStation) {
        // The station id fills both id and rawKey. genres.first() throws NoSuchElementException
        // on an empty genre list, so each station needs at least one genre.
        val playable = PlayableContent(
            id = item.id,
            rawKey = item.id,
            type = PlayableContent.Type.RADIO_STATION,
            allowedDrms = emptyList(),
            title = item.name,
            subtitle = item.genres.first(),
            logo = item.logo
        )
        AudioPlayerStartingHelper.startPlayback(
            playable,
            ActivityHolder.getActivity().intent
        )
    }
}
