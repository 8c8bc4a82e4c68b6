package com.talnemex.v3.interactors.wrappers

import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.mvp.usecase.ObservableUseCase
import com.talnemex.utils.OfflineModeManager
import com.talnemex.v3.items.ScreenState
import com.talnemex.v3.items.ScreenStatus
import rx.Observable

/**
 * Use case class that wraps given interactor
 * Checks if the device is offline. If it is then no requests will be sent.
 * If it is online then wrapped query will be loaded.
 */
class OfflineAwareScreenInteractor<Content : Any>(
        private val observeContentInteractor: ObservableUseCase<Content, RxUseCases>,
        initialState: ScreenState<Content> = ScreenState(ScreenStatus.LOADING)
) : ObservableUseCase<ScreenState<Content>, RxUseCases> {
    /**
     * Current state of screen.
     */
    var state: ScreenState<Content> = initialState

    override fun execute(params: RxUseCases): Observable<ScreenState<Content>> {
        // Errors become an ERROR state, so a failed load does not end the offline-state stream.
        val observeData = observeContentInteractor.execute(params)
                .map { ScreenState(ScreenStatus.CONTENT, it) }
                .onErrorReturn { ScreenState(ScreenStatus.ERROR) }

        // distinctUntilChanged stops a repeated offline value from restarting the load. Each
        // switch back online subscribes to observeData again and reloads it.
        return OfflineModeManager.observeOfflineState()
                .distinctUntilChanged()
                .switchMap { isOffline ->
                    if (isOffline) {
                        // Offline keeps the last content and changes only the status.
                        Observable.just(state.copy(status = ScreenStatus.OFFLINE))
                    } else {
                        // The last known state is shown while reloading, and each result replaces
                        // it.
                        observeData
                                .doOnNext { state = it }
                                .startWith(state)
                    }
                }
    }
}
