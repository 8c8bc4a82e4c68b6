package com.talnemex.utils

import app.radio.model.RadioStation
import com.talnemex.smartphone.screens.audioshowPlayer.AudioPlayerStartingHelper
import com.talnemex.utils.lifecycle.getActivity
import com.talnemex.v3.items.PlayableContent

object RadioStationClickListener {
    fun playRadioStation(item: RadioStation) {
        // The station id fills both id and contentId. genres.first() throws NoSuchElementException
        // on an empty genre list, so each station needs at least one genre.
        val playable = PlayableContent(
            id = item.id,
            contentId = item.id,
            type = PlayableContent.Type.RADIO_STATION,
            durationMs = emptyList(),
            image = item.logo,
            contentName = item.name,
            contentGenre = item.genres.first()
        )
        AudioPlayerStartingHelper.startPlayback(
            playable,
            getActivity().intent
        )
    }
}
