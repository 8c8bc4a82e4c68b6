/*
 * Provides the main page once the app is online.
 */
package com.talnemex.v3.interactors.pages

import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.utils.OfflineModeManager
import com.talnemex.v3.items.PageItem
import rx.Observable
import rx.Single

class OfflineAwareMainPageInteractor {

    private val mainPageInteractor = MainPageInteractor()

    /**
     * Each read builds a new chain: offline reports become null and are filtered out, so the
     * Single waits for an online report, and going offline mid-load cancels that load.
     */
    val mainPage: Single<PageItem> get() = OfflineModeManager.observeOfflineState()
            .switchMap { isOffline ->
                when {
                    isOffline -> Observable.just(null)
                    else -> mainPageInteractor.interact(RxUseCases()).toObservable()
                }
            }
            .filter { it != null }
            .map { it!! }
            .first()
            .toSingle()
}
