/*
 * Extends the watch availability check with a side effect: each active playback state emitted for
 * a content triggers a download-user update keyed by that content's identity, while the stream
 * itself is left as it is.
 */
package com.talnemex.v3.interactors

import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.v3.interactors.watchavailability.WatchAvailabilityInteractor
import com.talnemex.v3.items.PlayableContentInfo
import com.talnemex.v3.items.WatchAvailabilityState
import rx.Observable

class DownloadAwareWatchInteractor : WatchAvailabilityInteractor() {

    /**
     * doOnNext runs the update for each emission before downstream observers receive the state,
     * and an exception from the update becomes an error on the stream.
     */
    override fun interact(params: PlayableContentInfo): Observable<WatchAvailabilityState> =
        super.interact(params).doOnNext { updateDownloadUser(params, it) }

    private fun updateDownloadUser(
        params: PlayableContentInfo,
        it: WatchAvailabilityState
    ) {
        // Only ActivePlaybackState updates the download user. The emitted states pass through unchanged.
        if (it is WatchAvailabilityState.ActivePlaybackState) {
            DownloadsManager.updateUserIdIfNeeded(params.content.identity)
        }
    }
}
