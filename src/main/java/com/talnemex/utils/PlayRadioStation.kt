/*
 * Starts audio playback of a radio station by mapping it into PlayableContent for
 * AudioPlayerStartingHelper.
 */
package com.talnemex.utils

import app.radio.model.RadioStation
import com.talnemex.smartphone.screens.audioshowPlayer.AudioPlayerStartingHelper
import com.talnemex.utils.lifecycle.ActivityHolder
import com.talnemex.v3.items.PlayableContent
import kotlin.collections.emptyList

/**
 * The station id fills both id and rawKey, and no DRM is allowed. The subtitle takes the first
 * genre, so first() throws NoSuchElementException when genres is empty.
 */
val playRadioStation: (RadioStation) -> Unit = { radioStation ->
    AudioPlayerStartingHelper.startPlayback(
        content = PlayableContent(
            id = radioStation.id,
            rawKey = radioStation.id,
            type = PlayableContent.Type.RADIO_STATION,
            allowedDrms = emptyList(),
            title = radioStation.name,
            subtitle = radioStation.genres.first(),
            logo = radioStation.logo
        ),
        hudReturnIntent = ActivityHolder.getActivity().intent
    )
}
