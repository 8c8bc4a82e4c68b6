package com.talnemex.smartphone.screens.audioshowDetails

import kotlinx.coroutines.flow.FlowCollector

/**
 * Applies each emitted map of progress values to the presenter's item and redraws; with no item
 * loaded the map is dropped.
 */
internal class WatchProgressCollector(private val presenter: AudioshowDetailsPresenter) : FlowCollector<Map<String, Int>> {
    override suspend fun emit(value: Map<String, Int>) {
        presenter.item = presenter.item?.withProgresses(value)
        presenter.updateView()
    }
}
