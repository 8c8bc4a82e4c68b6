package com.talnemex.v3.entities

import app.navigation.PageRouter
import com.talnemex.api.AccessTokenStore
import com.talnemex.api.Api
import com.talnemex.app.AppConstants
import com.talnemex.cache.ProfileCache
import com.talnemex.kotlin.extensions.rx.subscribeBy
import com.talnemex.utils.lifecycle.helpers.ActivityReadyRunner
import com.talnemex.v3.dto.VoteDto
import com.talnemex.v3.items.ContentType
import com.talnemex.v3.items.VoteItem
import rx.Completable
import rx.Observable
import rx.Single
import rx.subjects.PublishSubject

/**
 * Entity for managing votes for content. It provides an observable vote status and methods for retrieving
 * the current vote from the server and sending votes to the server.
 */
abstract class VotesManager(private val type: ContentType) {
    private val cache = HashMap<String, VoteItem>()
    private val statusChanges = PublishSubject.create<Pair<String, VoteItem?>>()

    init {
        // The cache is cleared only when the profile id changes, so one profile's votes are never
        // reused for another.
        ActivityReadyRunner.runWhenActivityReady {
            ProfileCache.currentProfileChanges()
                .map { it?.id }
                .distinctUntilChanged()
                .subscribeBy { cache.clear() }
        }
    }

    /**
     * Returns observable for current vote status by content [id]. Updates value when the vote status
     * is changed by this manager.
     */
    fun observeVote(id: String): Observable<VoteItem?> = statusChanges
        .filter { it.first == id }
        .startWith(id to null)
        .switchMap { (id, newStatus) ->
            when {
                !AccessTokenStore.hasAccessToken() -> Observable.just(null)
                // A null status means the vote is unknown. The initial startWith and every removal
                // come through here, so after a delete the vote is loaded again from the cache or
                // the server.
                newStatus == null -> loadVote(id).toObservable()
                else -> Observable.just(newStatus)
            }
        }

    /**
     * Toggle vote up for the content with [id]. Sends it to the server.
     */
    fun toggleVoteUp(id: String) = runIfAuthorized {
        // The toggle is decided from the cache only. With no cached vote it always sends an up
        // vote.
        if (cache[id] == VoteItem.UP) deleteVote(id) else sendVoteUp(id)
    }

    /**
     * Toggle vote down for the content with [id]. Sends it to the server.
     */
    fun toggleVoteDown(id: String) = runIfAuthorized {
        if (cache[id] == VoteItem.DOWN) deleteVote(id) else sendVoteDown(id)
    }

    private fun sendVoteUp(id: String) =
        Api().vote(type.key, id, VoteItem.UP.key)
            .map { addToCache(id, it) }
            .toCompletable()

    private fun sendVoteDown(id: String) =
        Api().vote(type.key, id, VoteItem.DOWN.key)
            .map { addToCache(id, it) }
            .toCompletable()

    private fun deleteVote(id: String) =
        Api().deleteVote(type.key, id)
            .doOnCompleted { removeFromCache(id) }

    private fun runIfAuthorized(action: () -> Completable) = if (AccessTokenStore.hasAccessToken()) {
        action()
    } else {
        PageRouter.show(AppConstants.SIGN_IN)
        // Without a token nothing is sent: the sign-in page is shown and the returned Completable
        // completes at once.
        Single.just(Unit).toCompletable()
    }

    private fun getCachedVote(id: String) =
        cache[id]?.let { Single.just<VoteItem?>(it) }

    private fun addToCache(id: String, dto: VoteDto) {
        val vote = VoteItem.fromDto(dto)
        if (vote != null) cache[id] = vote else cache.remove(id)
        // The cache is written before the emission, so a toggle made in response already sees the
        // new vote.
        statusChanges.onNext(id to vote)
    }

    private fun removeFromCache(id: String) {
        cache.remove(id)
        statusChanges.onNext(id to null)
    }

    private fun loadVote(id: String): Single<VoteItem?> =
        getCachedVote(id) ?: Api().getVote(type.key, id)
            .map { VoteItem.fromDto(it).also { vote -> if (vote != null) cache[id] = vote } }
}
