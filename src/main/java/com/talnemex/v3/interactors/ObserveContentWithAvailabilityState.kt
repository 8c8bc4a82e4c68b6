package com.talnemex.v3.interactors

import com.talnemex.eventbasedplayer.state.PlaybackState
import com.talnemex.smartphone.options.ContentWithAvailabilityState
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.PlayableContentProvider
import com.talnemex.v3.items.WatchAvailabilityState
import rx.Observable
import rx.subjects.BehaviorSubject

/**
 * The player's content, loaded for the identity set last, together with whether it may be
 * watched. A null identity gives the empty state.
 */
class ObserveContentWithAvailabilityState(identity: ContentIdentity?) {

    private val contentInteractor = PlayerContentInteractor
    private val watchAvailabilityInteractor = DownloadAwareWatchInteractor()
    private val identitySubject = BehaviorSubject.create<ContentIdentity?>(identity)

    fun setContent(identity: ContentIdentity?) {
        identitySubject.onNext(identity)
    }

    fun onPlaybackStateChanged(state: PlaybackState) {
        contentInteractor.onPlayerProgress(state)
    }

    /**
     * switchMap drops the content of an earlier identity once a new one is set. Availability is
     * observed for each loaded content that carries playback details; until then it is Loading.
     */
    fun observe(): Observable<ContentWithAvailabilityState> = identitySubject
        .distinctUntilChanged()
        .switchMap { identity ->
            if (identity == null) {
                Observable.just(ContentWithAvailabilityState.empty())
            } else {
                contentInteractor.loadPlayerContent(identity)
                    .switchMap { content ->
                        val info = (content.value as? PlayableContentProvider)?.playableInfo
                        info?.let {
                            watchAvailabilityInteractor.interact(it)
                                .map { availability -> ContentWithAvailabilityState(availability, content, info) }
                        } ?: Observable.just(ContentWithAvailabilityState(WatchAvailabilityState.Loading, content))
                    }
            }
        }
}
