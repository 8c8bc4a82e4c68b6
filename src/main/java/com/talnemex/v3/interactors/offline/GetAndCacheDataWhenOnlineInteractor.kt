/*
 * Turns offline-state changes into a stream of loaded data: each online report requests a load
 * through an RxSingleCache whose factory calls the wrapped use case with a fresh RxUseCases, not
 * the caller's params. Failed loads emit nothing, and equal consecutive results are emitted once.
 */
package com.talnemex.v3.interactors.offline

import com.talnemex.mvp.usecase.ObservableUseCase
import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.mvp.usecase.SingleUseCase
import com.talnemex.utils.OfflineModeManager
import com.talnemex.utils.RxSingleCache
import rx.Observable

/**
 * Loads data each time the app goes online and caches the loading.
 * Loading errors are skipped; nothing is emitted while offline.
 */
class GetAndCacheDataWhenOnlineInteractor<Result : Any>(private val getDataInteractor: SingleUseCase<Result, RxUseCases>) : ObservableUseCase<Result, RxUseCases> {

    private val cache = RxSingleCache(resetAfterError = true, create = { getDataInteractor.interact(RxUseCases()) })

    /**
     * Only online reports reach switchMap, so a later online report cancels a still-running load,
     * while going offline does not.
     */
    override fun interact(params: RxUseCases): Observable<Result> =
            OfflineModeManager.observeOfflineState()
                    .filter { !it }
                    .switchMap { isOffline ->
                        cache.getOrCreateSingle()
                                .toObservable()
                                .onErrorResumeNext { e: Throwable -> Observable.empty() }
                    }
                    .distinctUntilChanged()
}
