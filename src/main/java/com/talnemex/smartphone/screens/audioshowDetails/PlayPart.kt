/*
 * Builds a coroutine action that starts playback of a part, asking for a PIN first when the
 * availability state says one is required.
 */
package com.talnemex.smartphone.screens.audioshowDetails

import com.talnemex.v3.items.WatchAvailabilityState
import kotlinx.coroutines.CoroutineScope

internal fun playPart(
    availability: WatchAvailabilityState,
    presenter: AudioshowDetailsPresenter,
    part: AudioshowDetails.Part
): suspend CoroutineScope.() -> Unit = {
    if ((availability as WatchAvailabilityState.ActivePlaybackState).isPinRequired) {
        // Playback starts only from the callback given to requestPin, so it waits for the PIN
        // step.
        presenter.pinCodeInputHelper.requestPin {
            presenter.startPlayback(part)
        }
    } else {
        presenter.startPlayback(part)
    }
}
