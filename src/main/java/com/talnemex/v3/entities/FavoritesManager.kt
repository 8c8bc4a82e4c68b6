/*
 * Tracks the favorite ids of one content type for the signed-in user behind a cache and exposes
 * them as streams. Adding or removing calls the API, then resets the cache and pushes the id with
 * its new status. A profile change resets the cache and fires a global signal. Either signal makes
 * observeFavorites reload the list.
 */
package com.talnemex.v3.entities

import com.talnemex.api.ApiUser
import com.talnemex.api.UserInfo
import com.talnemex.analytics.AnalyticEventFactory.bookmarkEvent
import com.talnemex.analytics.identityToResourceType
import com.talnemex.app.AppConstants
import com.talnemex.cache.ProfileCache
import com.talnemex.kotlin.extensions.rx.subscribeBy
import com.talnemex.libcommonutils.Analytics
import com.talnemex.utils.RxSingleCache
import com.talnemex.utils.lifecycle.helpers.ActivityReadyRunner
import com.talnemex.v3.items.ContentType
import app.navigation.PageRouter
import rx.Completable
import rx.Observable
import rx.Single
import rx.subjects.PublishSubject

abstract class FavoritesManager(val type: ContentType) {
    private val globalChanges: PublishSubject<Any> = PublishSubject.create()
    private val statusChanges: PublishSubject<Pair<String, Boolean?>> =
        PublishSubject.create()

    /**
     * Signed-out users get an empty list without an API call.
     */
    private val cache = RxSingleCache(true, getter = { if (UserInfo.isAuthorized) ApiUser().getFavoriteIds(type) else Single.just(emptyList<String>()) })

    init {
        // Favorites belong to a profile, so drop the cached list whenever the current profile changes
        ActivityReadyRunner.runWhenActivityReady { ProfileCache.currentProfileChanges().map { it?.id }.distinctUntilChanged().subscribeBy { invalidateAndNotify() } }
    }

    fun addFavorite(id: String, resSlug: String?): Completable {
        return if (UserInfo.isAuthorized) {
            // The analytics event is sent before the request, so it fires even if adding fails.
            Analytics.sendEvent(bookmarkEvent(type.identityType.identityToResourceType(), resSlug ?: ""))
            ApiUser().addToFavorites(type, id).doOnCompleted { onStatusChanged(id, true) }
        } else {
            PageRouter.showPage(AppConstants.SIGN_IN)
            // Signed-out callers are sent to the sign-in page and get a Completable that completes
            // at once; no status change is pushed.
            Single.just(Unit).toCompletable()
        }
    }

    fun removeFavorite(id: String): Completable =
        ApiUser().removeFromFavorites(type, id).doOnCompleted { onStatusChanged(id, false) }

    fun observeFavorites(): Observable<List<String>> =
        observeFavoritesChanged().switchMap { cache.get().toObservable() }

    fun observeStatus(id: String): Observable<Boolean?> =
        statusChanges.filter { it.first == id }.startWith(id to null)
            .switchMap {
                val id = it.first
                val status = it.second
                if (UserInfo.isAuthorized) {
                    if (status == null) {
                        cache.get().toObservable().map { it.contains(id) }
                    } else {
                        Observable.just(status)
                    }
                } else
                    Observable.just<Boolean?>(null)
            }

    fun observeFavoritesChanged(): Observable<Any> =
        globalChanges
            .mergeWith(statusChanges.map { Any() })
            .startWith(Any())

    private fun invalidateAndNotify() {
        cache.resetCache()
        globalChanges.onNext(Any())
    }

    private fun onStatusChanged(id: String, newStatus: Boolean) {
        cache.resetCache()
        statusChanges.onNext(id to newStatus)
    }
}
