/*
 * Stores each emitted availability state on the presenter as its part playback state, then has the
 * presenter redraw its view.
 */
package com.talnemex.smartphone.screens.audioshowDetails

import com.talnemex.v3.items.WatchAvailabilityState
import kotlinx.coroutines.flow.FlowCollector

internal class AvailabilityCollector(private val presenter: AudioshowDetailsPresenter) : FlowCollector<WatchAvailabilityState> {
    override suspend fun emit(state: WatchAvailabilityState) {
        presenter.partPlaybackState = state
        presenter.updateView()
    }
}
