/*
 * Drives a paged list view and a stream preview for its items. loadItems builds a list-state
 * stream and setListInteractor wraps it in an offline fallback. That stream is observed only while
 * a view is attached, and each emission is stored and then rendered. Separately, a
 * StreamAccessLoader loads a stream either for observed content or for a randomly chosen visible
 * on-air channel. The random pick is re-run when the visible range changes and the previous pick
 * has scrolled out of view.
 */
package com.talnemex.v3.presenter

import app.items.chunks.ItemsListState
import app.items.interactors.ChunkLoadInteractor
import app.items.interactors.LoadStateMarker
import app.items.interactors.NextChunkRequester
import app.items.requests.PagedItemsLoader
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.mvp.usecase.ObservableUseCase
import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.v3.contract.ItemsListPresenter2
import com.talnemex.v3.contract.ItemsListView2
import com.talnemex.v3.entities.ItemStateCombiner
import com.talnemex.v3.entities.stream.StreamAccessLoader
import com.talnemex.v3.interactors.offline.MayOfflineState
import com.talnemex.v3.interactors.offline.OfflineFallbackInteractor
import com.talnemex.v3.interactors.paging.UpdatingItemsStateInteractor
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.OnAirChannelItem

open class ItemsListPresenter : MvpPresenter<ItemsListView2>(), ItemsListPresenter2 {
    /**
     * This field and loadStateMarker are non-null only if the raw interactor implements those
     * interfaces.
     */
    private var nextChunkRequester: NextChunkRequester? = null
    private var loadStateMarker: LoadStateMarker? = null
    /**
     * This is the latest emission, and requestRandomOnAirItem reads its items.
     */
    private var state: MayOfflineState<out ItemsListState<*>>? = null
    private var contentIdentity: ContentIdentity? = null
    private var listInteractor: ObservableUseCase<out MayOfflineState<out ItemsListState<*>>, RxUseCases>? = null

    private val streamRepository = StreamAccessLoader()

    /**
     * Without a view this does nothing, and onViewAttached calls it again later.
     */
    private fun startObservingItemsIfReady() {
        if (isViewAttached()) {
            listInteractor?.let { interactor ->
                runWhenViewAttached(interactor
                    .toTask(onNext = { newState ->
                        setItemsState(newState)
                        renderItemsState(newState)
                    }))
            }
        }
    }

    /**
     * -1 means no range is known yet. These fields are reset on detach.
     */
    private var firstVisibleIndex: Int = -1
    private var lastVisibleIndex: Int = -1
    private var randomItemIndex: Int = -1

    protected open fun <TParams : Any, TItem> createFirstChunkInteractor(
        interactor: ChunkLoadInteractor<TParams, TItem>,
        firstChunkParams: TParams
    ): ObservableUseCase<ItemsListState<TItem>, RxUseCases> = PagedItemsLoader(interactor, firstChunkParams)


    /**
     * The content is remembered so that onViewAttached reloads its stream. Both stream loads use
     * streamRepository as the task key.
     */
    open fun observeContent(content: ContentIdentity) {
        contentIdentity = content
        runWhenViewAttached(
            streamRepository.loadStream(content.id).toTask(key = streamRepository)
        )
    }

    fun <TParams : Any, TItem : Any>loadItems(interactor: ChunkLoadInteractor<TParams, TItem>, firstChunkParams: TParams) {
        // The map widens the stream to nullable pairs for ItemStateCombiner.
        setListInteractor(
            UpdatingItemsStateInteractor(
                createFirstChunkInteractor(interactor, firstChunkParams),
                ItemStateCombiner(observeStreamUrl = streamRepository.observeStreams().map<Pair<String, String>?> { it })
            )
        )
    }

    protected fun setItemsState(newState: MayOfflineState<out ItemsListState<*>>) {
        this.state = newState
    }

    fun <TItem>setListInteractor(listItemsStateInteractor: ObservableUseCase<ItemsListState<TItem>, RxUseCases>) {
        // Any previous list task is cancelled before it is replaced.
        listInteractor?.let { cancelTask(it) }
        listInteractor = OfflineFallbackInteractor(
            listItemsStateInteractor,
            ItemsListState.withLoading()
        )
        // The safe casts check the unwrapped interactor, not the OfflineFallbackInteractor
        // wrapper.
        nextChunkRequester = listItemsStateInteractor as? NextChunkRequester
        loadStateMarker = listItemsStateInteractor as? LoadStateMarker
        startObservingItemsIfReady()
    }

    open fun renderItemsState(newState: MayOfflineState<out ItemsListState<*>>) {
        view?.showOfflineState(newState)
    }

    fun requestRandomOnAirItem() {
        // A new pick is needed only if the current random index lies outside the visible range.
        // The initial -1 inside -1..-1 gives false. After a range of 0..4, -1 < 0 gives true. A
        // pick of 5 within 3..7 gives false.
        val requestRandomItem = run {
            val first = firstVisibleIndex
            val last = lastVisibleIndex
            val current = randomItemIndex
            current < first || current > last
        }
        if (requestRandomItem) {
            // Emitting null clears the current stream before any new load.
            streamRepository.getStreamSubject().onNext(null)
            val list = state?.state?.items
            if (list != null) {
                // The index is updated even if the item turns out not to be an OnAirChannelItem,
                // so the same range does not retry. random() throws on an empty range, which
                // happens when last < first.
                randomItemIndex = (firstVisibleIndex..lastVisibleIndex).random()
                val item = list.getOrNull(randomItemIndex) as? OnAirChannelItem
                if (item != null) {
                    runWhenViewAttached(
                        streamRepository.loadStreamWithDelay(item.id, 1000L).toTask(
                            key = streamRepository
                        )
                    )
                }
            }
        }
    }

    override fun cancelPagination() {
        // This is a no-op when the interactor is not a NextChunkRequester.
        nextChunkRequester?.requestNextChunk()
    }

    override fun onViewAttached() {
        super.onViewAttached()
        startObservingItemsIfReady()
        contentIdentity?.let { observeContent(it) }
    }

    override fun onViewDetached() {
        super.onViewDetached()
        // Resetting the range lets the next onVisibleRangeChanged make a fresh pick.
        randomItemIndex = -1
        firstVisibleIndex = -1
        lastVisibleIndex = -1
        streamRepository.getStreamSubject().onNext(null)
    }

    override fun onVisibleRangeChanged(firstIndex: Int, lastIndex: Int) {
        // A repeated identical range does not re-pick.
        if (!(firstVisibleIndex == firstIndex && lastVisibleIndex == lastIndex)) {
            firstVisibleIndex = firstIndex
            lastVisibleIndex = lastIndex
            requestRandomOnAirItem()
        }
    }

    companion object
}
