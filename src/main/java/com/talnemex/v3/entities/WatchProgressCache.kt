package com.talnemex.v3.entities

import com.talnemex.api.AccessTokenStore
import com.talnemex.api.ApiUser
import com.talnemex.cache.ProfileCache
import com.talnemex.kotlin.extensions.rx.subscribeBy
import com.talnemex.utils.Log
import com.talnemex.v3.entities.utils.ChangeCounter
import com.talnemex.v3.items.WatchProgress
import rx.Observable
import rx.Single
import rx.subjects.PublishSubject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * Entity to cache and retrieve information about watch progress.
 */
object WatchProgressCache {
    private val cache = ConcurrentHashMap<String, Entry>()
    private val updateCacheIntervalMs = TimeUnit.MINUTES.toMillis(10)
    private val onCacheInvalidated = PublishSubject.create<Unit>()

    /**
     * A burst of watch changes turns into one clear, 10 seconds after the last change. Each clear
     * also makes observeProgresses reload.
     */
    init {
        // Invalidate the cache when the profile changes or a watch is completed
        Observable
            .merge(
                ProfileCache.currentProfileIdChanges(),
                ChangeCounter
                    .observe()
                    .debounce(10, TimeUnit.SECONDS)
                    .map { Unit }
            )
            .subscribeBy {
                cache.clear()
                onCacheInvalidated.onNext(Unit)
            }
    }

    private data class Entry(val progressId: String, val percentsWatched: Int?, val expiresAtTimestamp: Long) {
        fun percentsIfFresh(now: Long) = percentsWatched.takeIf { expiresAtTimestamp > now }
    }

    /**
     * Get watch progress info for the given [contentIds]. Content that is not cached yet is loaded
     * from the server first.
     * @return Single with progresses. Progress will contain progress id and watched percents
     */
    fun getWatchProgressInfo(contentIds: List<String>): Single<Map<String, WatchProgress>> =
        getOrLoadProgresses(contentIds).map {
            it.mapNotNull { (id, progress) ->
                cache[id]?.progressId?.let { progressId ->
                    id to WatchProgress(progressId, progress)
                }
            }.toMap()
        }

    /**
     * Get watched percents for the given [contentIds]. Content that is not cached yet is loaded
     * from the server first (blocking the calling thread). Expired and empty values are left out.
     * @return Single with watched percents by content id, empty if the user isn't authorized
     */
    fun getOrLoadProgresses(contentIds: List<String>): Single<Map<String, Int>> =
        synchronized(this) {
            if (!AccessTokenStore.hasAccessToken() || contentIds.isEmpty()) {
                Single.just(emptyMap())
            } else {
                // Absent and expired keys count as missing and are reloaded.
                val now = System.currentTimeMillis()
                val missingContentIds = contentIds.filterNot { (cache[it]?.expiresAtTimestamp ?: 0L) > now }
                Log.debugFor(this, "getOrLoadProgresses() contentIds.size=${contentIds.size}")
                if (missingContentIds.isEmpty()) {
                    Log.debugFor(this, "getOrLoadProgresses() return cached values")
                    Single.just(getCachedProgresses(contentIds))
                } else {
                    Log.debugFor(this, "getOrLoadProgresses() start request idsToLoad.size=${missingContentIds.size}")
                    // The request blocks the caller while the lock on this object is held, so
                    // concurrent callers wait instead of loading the same ids twice.
                    val progressDtos = try {
                        ApiUser().getWatchProgressByIds(missingContentIds)
                            .toBlocking().value()
                    } catch (e: Exception) {
                        Log.debugFor(this, "getOrLoadProgresses() request failed: $e")
                        return@synchronized Single.just(getCachedProgresses(contentIds))
                    }
                    // A completed watch counts as 100 whatever its percents, so a completed watch
                    // at 97 gives 100.
                    val newProgresses = progressDtos.associate { progressDto -> progressDto.resource.id to (progressDto.id to if (progressDto.completed) 100 else progressDto.percents) }
                    // Entries stay fresh for ten minutes: loaded at 1000000 ms, they expire after
                    // 1600000 ms.
                    val expiresAt = System.currentTimeMillis() + updateCacheIntervalMs
                    val loaded = missingContentIds.map { id ->
                        newProgresses[id]?.let { (progressId, percentsWatched) ->
                            id to Entry(progressId, percentsWatched, expiresAt)
                        } ?: (id to Entry("empty_progress", null, expiresAt))
                    }
                    Log.debugFor(this, "getOrLoadProgresses() putting to cache ${loaded.size} items")
                    cache.putAll(loaded)
                    Single.just(getCachedProgresses(contentIds))
                }
            }
        }

    /**
     * Observes watched percents for the given [contentIds]. Emits the cached values first and
     * reloads them after the cache is invalidated.
     * @return Observable that will emit new values after cache changing
     */
    fun observeProgresses(contentIds: List<String>): Observable<Map<String, Int>> = onCacheInvalidated
        .startWith(Unit)
        .switchMap {
            // This runs on the thread that emits the invalidation and may block it while the
            // request runs.
            getOrLoadProgresses(contentIds).toObservable()
        }
        .startWith(getCachedProgresses(contentIds))
        .distinctUntilChanged()

    private fun getCachedProgresses(contentIds: List<String>): Map<String, Int> {
        val now = System.currentTimeMillis()
        return contentIds.mapNotNull { cache[it]?.percentsIfFresh(now)?.let { percents -> it to percents } }
            .toMap()
    }
}
