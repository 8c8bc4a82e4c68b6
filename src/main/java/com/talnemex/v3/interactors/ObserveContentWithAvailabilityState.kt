package com.talnemex.v3.interactors

import com.talnemex.eventbasedplayer.state.PlaybackState
import com.talnemex.smartphone.options.ContentWithAvailabilityState
import com.talnemex.smartphone.screens.player.online.PlayerContent
import com.talnemex.v3.entities.ChannelsFavoritesManager
import com.talnemex.v3.entities.MoviesFavoritesManager
import com.talnemex.v3.entities.MoviesVotesManager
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
                            Observable.combineLatest(watchAvailabilityInteractor.interact(it), withUserState(content)) { availability, shown ->
                                ContentWithAvailabilityState(availability, shown, info)
                            }
                        } ?: Observable.just(ContentWithAvailabilityState(WatchAvailabilityState.Loading, content))
                    }
            }
        }

    /** A movie with the user's favourite status and vote, a channel with its favourite status, as they change. */
    private fun withUserState(content: PlayerContent<*>): Observable<PlayerContent<*>> = when (content) {
        is PlayerContent.Movie -> Observable.combineLatest(
            MoviesFavoritesManager.observeStatus(content.item.id),
            MoviesVotesManager.observeVote(content.item.id)
        ) { favorite, vote -> content.copy(item = content.item.copy(favorite = favorite, vote = vote)) }
        is PlayerContent.Channel -> ChannelsFavoritesManager.observeStatus(content.item.id)
            .map { content.copy(item = content.item.copy(favorite = it)) }
        else -> Observable.just(content)
    }
}
