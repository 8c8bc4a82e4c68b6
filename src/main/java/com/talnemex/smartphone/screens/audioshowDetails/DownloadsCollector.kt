package com.talnemex.smartphone.screens.audioshowDetails

import com.talnemex.smartphone.features.downloads.DownloadsManager
import kotlinx.coroutines.flow.FlowCollector

class DownloadsCollector(private val presenter: AudioshowDetailsPresenter) : FlowCollector<Unit> {
    /**
     * Unit carries no data; it only triggers reloading this show's downloads.
     */
    override suspend fun emit(value: Unit) {
        val items = DownloadsManager.instance.getAudioShows(presenter.getShowId())

        val downloads = items.map { it.downloadInfo }
            .associateBy { it.id }
        presenter.setBusy(true)
        presenter.setDetails(presenter.getDetails()?.withDownloadInfos(downloads))
        // A selected part with no download gets null downloadInfo.
        presenter.setSelectedPart(presenter.getSelectedPart()?.let { it.copy(downloadInfo = downloads[it.id]) })
        presenter.callRefreshView()
    }
}
