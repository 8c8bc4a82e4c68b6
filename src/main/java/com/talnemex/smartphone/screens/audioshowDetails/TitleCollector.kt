/*
 * Collects strings from a flow, storing each one as the presenter's download error and then
 * refreshing the view.
 */
package com.talnemex.smartphone.screens.audioshowDetails

import kotlinx.coroutines.flow.FlowCollector

internal class TitleCollector(private val presenter: AudioshowDetailsPresenter) :
    FlowCollector<String> {
    override suspend fun emit(value: String) {
        presenter.downloadError = value
        // Runs after the assignment so the refresh sees the new error.
        presenter.updateView()
    }
}
