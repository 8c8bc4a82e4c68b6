/*
 * Runs a paged load that can fall back to an offline state, on the io scheduler, and delivers
 * states on the main thread. It remembers the latest state so a random channel can be picked from
 * a visible index range and its stream loaded. loadFirstChunk or subscribe must be subscribed to
 * before loadRandomChannel can find any item; until then lastState is null and the pick yields
 * null. chunkStart, chunkEnd and randomIndex are shared by loadRandomChannel and reset, and -1
 * means nothing has been picked yet.
 */
package app.onair.presenter

import app.items.chunks.ItemsListState
import app.items.interactors.ChunkLoadInteractor
import app.items.interactors.NextChunkRequester
import app.items.requests.PagedItemsLoader
import com.talnemex.mvp.usecase.NoParams
import com.talnemex.mvp.usecase.ObservableUseCase
import com.talnemex.v3.entities.ItemStateCombiner
import com.talnemex.v3.entities.stream.StreamAccessLoader
import com.talnemex.v3.interactors.offline.MayOfflineState
import com.talnemex.v3.interactors.offline.OfflineFallbackInteractor
import com.talnemex.v3.interactors.paging.UpdatingItemsStateInteractor
import com.talnemex.v3.items.OnAirChannelItem
import com.talnemex.v3.items.StreamItem
import rx.Observable
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Calculate random item for the currently loaded list
 */
open class OnAirChannelPresenter(
    private val onNextState: ((MayOfflineState<ItemsListState<*>>) -> Unit)? = null
) {
    /**
     * Set by startInteractor; isStarted reports whether it is non-null.
     */
    private var interactor: ObservableUseCase<out MayOfflineState<ItemsListState<*>>, NoParams>? = null

    /**
     * Only non-null when the load interactor also implements NextChunkRequester.
     */
    private var nextPage: NextChunkRequester? = null

    /**
     * Latest emitted state; loadRandomChannel reads it to find the item at randomIndex.
     */
    private var lastState: MayOfflineState<ItemsListState<*>>? = null

    protected val streamLoader = StreamAccessLoader()

    private var chunkStart = -1
    private var chunkEnd = -1
    private var randomIndex = -1

    fun isStarted() = interactor != null

    protected fun getInteractor() = interactor

    private fun <TItem : Any> startInteractor(
        loadInteractor: ObservableUseCase<ItemsListState<TItem>, NoParams>
    ): Observable<out MayOfflineState<ItemsListState<*>>> {
        // The wrapped load begins from an empty state that is marked as loading.
        val interactor = OfflineFallbackInteractor(loadInteractor, ItemsListState.withLoading())
        this.interactor = interactor
        nextPage = loadInteractor as? NextChunkRequester
        return subscribe(interactor)
    }

    fun <TParams : Any, TItem : Any> loadFirstChunk(
        chunksLoadInteractor: ChunkLoadInteractor<TParams, TItem>,
        firstChunkParams: TParams
    ): Observable<out MayOfflineState<ItemsListState<*>>> = startInteractor(
        UpdatingItemsStateInteractor(
            PagedItemsLoader(chunksLoadInteractor, firstChunkParams),
            ItemStateCombiner(observeStreamUrl = streamLoader.observeStreams().map<Pair<String, String>?> { it })
        )
    )

    /**
     * For each emitted state, lastState is updated and onNextState is called, both on the main
     * thread.
     */
    protected fun subscribe(
        interactor: ObservableUseCase<out MayOfflineState<ItemsListState<*>>, NoParams>
    ): Observable<out MayOfflineState<ItemsListState<*>>> =
        interactor
            .interact(NoParams())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                lastState = it
                onNextState?.invoke(it)
            }

    /**
     * Returns null when the range is unchanged, when the current pick still lies inside the new
     * range, or when no OnAirChannelItem sits at the new index. For example, after 7 is picked in
     * 5..10, a call with 3..9 keeps 7 and returns null, while 0..4 clears the stream and picks
     * again.
     */
    fun loadRandomChannel(start: Int, end: Int): Single<StreamItem?>? {
        // same range as the previous call
        if (chunkStart == start && chunkEnd == end) return null
        chunkStart = start
        chunkEnd = end
        return if (randomIndex in start..end) {
            // picked channel is still inside the new range, no need to repick it
            null
        } else {
            // Clears the previous stream before a new pick so observers stop showing the old
            // channel's stream.
            streamLoader.getStreamSubject().onNext(null)
            // start must not exceed end; random on an empty range throws.
            randomIndex = (start..end).random()
            val channel = lastState?.state?.items?.getOrNull(randomIndex) as? OnAirChannelItem
                ?: return null
            // Loads the stream for the picked channel's id after the given delay.
            streamLoader.loadStreamWithDelay(channel.id, 1000)
        }
    }

    /**
     * Clears the pick and the range, so the next loadRandomChannel call picks again even for the
     * same range.
     */
    fun reset() {
        randomIndex = -1
        chunkStart = -1
        chunkEnd = -1
        streamLoader.getStreamSubject().onNext(null)
    }

    fun cancel() {
        nextPage?.requestNextChunk()
    }
}
