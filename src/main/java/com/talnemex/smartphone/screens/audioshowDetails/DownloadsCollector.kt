/*
 * Treats each Unit emission as a signal to reload this show's downloads from the downloads manager
 * and push them into the presenter's item and selected part before redrawing.
 */
package com.talnemex.smartphone.screens.audioshowDetails

import com.talnemex.smartphone.features.downloads.DownloadsManager
import kotlinx.coroutines.flow.FlowCollector

internal class DownloadsCollector(private val presenter: AudioshowDetailsPresenter) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        val items = DownloadsManager.getAudioShows(presenter.showId)

        // Keyed by id, so if two infos share an id the later one wins.
        val downloads = items.map { it.info }
            .associateBy { it.id }
        presenter.isBusy = true
        presenter.item = presenter.item?.withDownloadInfos(downloads)
        // A selected part with no entry in the map gets null download info, which clears any info
        // it held.
        presenter.selectedPart = presenter.selectedPart?.let { it.copy(downloadInfo = downloads[it.id]) }
        presenter.updateView()
    }
}
