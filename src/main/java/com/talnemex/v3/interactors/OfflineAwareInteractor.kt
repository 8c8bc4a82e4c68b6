/*
 * Wraps a lazily held content interactor so that its output follows the app's offline mode. Each
 * change of the offline flag drops the current load and starts again. Offline, it emits the last
 * loaded content, or an empty state if nothing has loaded. Online, it runs a fresh load. Loaded
 * content is remembered across these switches, and an OfflineError during loading falls back in
 * the same way.
 */
package com.talnemex.v3.interactors

import com.talnemex.api.OfflineError
import com.talnemex.mvp.usecase.ObservableUseCase
import com.talnemex.utils.OfflineModeManager
import com.talnemex.v3.interactors.wrappers.LazyInteractorHolder
import com.talnemex.v3.items.ContentState
import app.items.interactors.NextChunkRequester
import rx.Observable

class OfflineAwareInteractor<TItem, TParams, TInteractor : ObservableUseCase<ContentState<TItem>, in TParams>>(
    createItemsInteractor: () -> TInteractor
) : LazyInteractorHolder<TInteractor>(createItemsInteractor), ObservableUseCase<ContentState<TItem>, TParams> {

    private var lastLoadedState: ContentState.Content<TItem>? = null
    private val offlineState = ContentState.Empty<TItem>()

    /**
     * Null when the wrapped interactor does not implement NextChunkRequester, which makes
     * requestNextChunk a no-op.
     */
    private var wrappedLifecycle: NextChunkRequester? = (getInteractor() as? NextChunkRequester)

    private fun switchOnOffline(
        params: TParams,
        offline: Boolean
    ): Observable<ContentState<TItem>> =
        if (offline) {
            lastLoadedState?.let { Observable.just(it) } ?: Observable.just(offlineState)
        } else {
            getInteractor().interact(params).doOnNext { rememberLoadedState(it) }
                .onErrorReturn { offlineFallback(it) }
        }

    private fun rememberLoadedState(it: ContentState<TItem>) {
        if (it is ContentState.Content) {
            lastLoadedState = it
        }
    }

    /**
     * Any other error is rethrown so it still reaches the subscriber as an error.
     */
    private fun offlineFallback(e: Throwable): ContentState<TItem> =
        when (e) {

            is OfflineError -> lastLoadedState ?: offlineState
            else -> throw e
        }

    override fun requestNextChunk() {
        wrappedLifecycle?.requestNextChunk()
    }

    override fun interact(params: TParams) = OfflineModeManager.observeOfflineState().distinctUntilChanged()
        .switchMap { switchOnOffline(params, it) }
}
