package com.talnemex.smartphone.features.downloads

import rx.Observable

/**
 * What screens watch for changes of the downloads: the refreshes DownloadsManager posts on
 * [DownloadRefreshBus] after each write.
 */
object OnDownloadsChanged {
    fun observeChanges(): Observable<Unit> = DownloadRefreshBus.getRefreshes()
}
