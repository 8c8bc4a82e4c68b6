package com.talnemex.smartphone.screens.audioshowDetails

import com.talnemex.v3.items.WatchAvailabilityState
import kotlinx.coroutines.CoroutineScope

/**
 * Callers must pass an Available state, otherwise the cast throws.
 */
fun playPart(
    availability: WatchAvailabilityState,
    presenter: AudioshowDetailsPresenter,
    part: AudioshowDetails.Part
): suspend CoroutineScope.() -> Unit = {
    if ((availability as WatchAvailabilityState.Available).availableWithPinCodeOnly) {
        // For pin-protected parts, playback starts only inside the pin callback.
        presenter.pinCodeHelper.requestPin {
            presenter.callStartPlayback(part)
        }
    } else {
        presenter.callStartPlayback(part)
    }
}
