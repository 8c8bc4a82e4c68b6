package com.talnemex.v3.interactors

import com.talnemex.api.OfflineError
import com.talnemex.mvp.usecase.UseCase
import com.talnemex.utils.OfflineModeManager
import com.talnemex.v3.interactors.wrappers.LazyInteractorHolder
import com.talnemex.v3.items.MayOfflineOrLoading
import app.items.interactors.NextChunkRequester
import rx.Observable

class OfflineAwareInteractor<TItem, TParams, TInteractor : UseCase<MayOfflineOrLoading<TItem>, in TParams>>(
    createItemsInteractor: () -> TInteractor
) : LazyInteractorHolder<TInteractor>(createItemsInteractor), UseCase<MayOfflineOrLoading<TItem>, TParams> {

    private var lastLoadedState: MayOfflineOrLoading.Content<TItem>? = null
    private val offlineState = MayOfflineOrLoading.Empty<TItem>()

    /**
     * Resolved once at construction. It is null when the wrapped interactor is not a
     * NextChunkRequester, making requestNextChunk a no-op.
     */
    private var wrappedLifecycle: NextChunkRequester? = (getOrCreateWrappedInteractor() as? NextChunkRequester)

    private fun switchOnOffline(
        params: TParams,
        offline: Boolean
    ): Observable<MayOfflineOrLoading<TItem>> =
        if (offline) {
            // Offline replays the last loaded content, or Empty if nothing loaded yet.
            lastLoadedState?.let { Observable.just(it) } ?: Observable.just(offlineState)
        } else {
            getOrCreateWrappedInteractor().interact(params).doOnNext { rememberLoadedState(it) }
                .onErrorReturn { offlineFallback(it) }
        }

    private fun rememberLoadedState(it: MayOfflineOrLoading<TItem>) {
        // Only Content is kept, so later Loading or Empty states never replace the offline
        // fallback.
        if (it is MayOfflineOrLoading.Content) {
            lastLoadedState = it
        }
    }

    private fun offlineFallback(e: Throwable): MayOfflineOrLoading<TItem> =
        when (e) {

            is OfflineError -> lastLoadedState ?: offlineState
            else -> throw e
        }

    override fun requestNextChunk() {
        wrappedLifecycle?.requestNextChunk()
    }

    /**
     * switchMap cancels the online load when going offline; distinctUntilChanged avoids reloading
     * on a repeated flag.
     */
    override fun interact(params: TParams) = OfflineModeManager.observeOffline().distinctUntilChanged()
        .switchMap { switchOnOffline(params, it) }
}
