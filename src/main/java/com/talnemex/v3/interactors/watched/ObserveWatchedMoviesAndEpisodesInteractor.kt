/*
 * Emits the continue-watching list and re-emits it when the current profile or the change counters
 * move. Loads go through an RxSingleCache that keeps a result for 60 seconds and drops it after an
 * error. The cache is reset when a different profile id arrives. startWith emits a cached or fresh
 * load before any profile or counter event.
 */
package com.talnemex.v3.interactors.watched

import com.talnemex.cache.ProfileCache
import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.mvp.usecase.ObservableUseCase
import com.talnemex.utils.RxSingleCache
import com.talnemex.v3.entities.utils.ChangeCounter
import com.talnemex.v3.entities.utils.CounterSource
import com.talnemex.v3.items.ContentListItem
import com.talnemex.v3.items.params.PaginationParams
import rx.Observable
import java.util.concurrent.TimeUnit

class ObserveWatchedMoviesAndEpisodesInteractor(private val chunkParams: PaginationParams) : ObservableUseCase<List<ContentListItem>, RxUseCases> {
    /**
     * Outlives a single subscription, so a resubscription that sees the same profile again keeps
     * the cache.
     */
    private var lastProfileId: String? = null
    private val getItems = GetContinueWatchingMoviesAndEpisodesInteractor()
    private val cache = RxSingleCache(
            resetAfterError = true,
            maxAgeMs = 60000L,
            create = { getItems.interact(chunkParams).map { it.items } }
    )

    override fun execute(params: RxUseCases): Observable<List<ContentListItem>> =
            ProfileCache.currentProfileChanges()
                    .map { it?.id }
                    .distinctUntilChanged()
                    .switchMap { profileId ->
                        if (lastProfileId != profileId) {
                            lastProfileId = profileId
                            cache.resetCache()
                        }
                        // Counter changes are debounced for two seconds so that a burst of changes
                        // leads to one cache request. The two counters are summed before being
                        // handed to the cache.
                        Observable.combineLatest(
                                ChangeCounter.observe().debounce(2L, TimeUnit.SECONDS),
                                CounterSource.observe(),
                                { a, b -> a + b }
                        ).flatMap { cache.getOrCreateSingle(it).toObservable() }
                    }.startWith(cache.getOrCreateSingle().toObservable())
}
