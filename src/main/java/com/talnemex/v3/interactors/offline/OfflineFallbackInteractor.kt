/*
 * Wraps a state stream so that it keeps producing values while offline. When online, it forwards
 * the wrapped use case's values tagged as not offline and remembers the latest one. When offline,
 * it replays that remembered value tagged as offline.
 */
package com.talnemex.v3.interactors.offline

import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.mvp.usecase.ObservableUseCase
import com.talnemex.utils.OfflineModeManager
import rx.Observable

class OfflineFallbackInteractor<T>(private val stateInteractor: ObservableUseCase<T, RxUseCases>, private var lastState: T) : ObservableUseCase<MayOfflineState<T>, RxUseCases> {

    override fun interact(params: RxUseCases): Observable<MayOfflineState<T>> =
            OfflineModeManager.observeOfflineState()
                    .switchMap { isOffline ->
                        if (isOffline) {
                            Observable.just(MayOfflineState(isOffline = true, state = lastState))
                        } else {
                            stateInteractor.interact(params)
                                    .map {
                                        // Stored so that a later switch to offline, or a load
                                        // error, replays this value instead of the constructor
                                        // default.
                                        lastState = it
                                        MayOfflineState(isOffline = false, state = it)
                                    }
                                    .onErrorReturn { MayOfflineState(isOffline = false, state = lastState) }
                        }
                    }
}
