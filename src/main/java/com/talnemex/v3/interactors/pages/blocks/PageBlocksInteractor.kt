/*
 * Loads a page's blocks in growing chunks of six, re-requesting the whole prefix of filtered
 * blocks through the lazily held inner interactor each time requestNextChunk asks for more. The
 * filtered list is computed once per interact call. lastLoadedUpTo and lastResult live on the
 * instance, so they carry over to later interact calls.
 */
package com.talnemex.v3.interactors.pages.blocks

import com.talnemex.mvp.usecase.ObservableUseCase
import com.talnemex.utils.DebugLog
import com.talnemex.v3.interactors.wrappers.LazyInteractorHolder
import com.talnemex.v3.items.ContentState
import com.talnemex.v3.items.PageBlockItem
import com.talnemex.v3.items.PageBlockType
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.items.Placeholder
import com.talnemex.v3.items.params.CollectionType
import rx.Observable
import rx.subjects.PublishSubject
import kotlin.math.min
import kotlin.reflect.KClass

/**
 * An interactor to request page items.
 * The interactor itself filters the blocks by block types and collection types,
 *   the inner interactor is responsible only for requesting collection items for part of the blocks.
 */
internal class PageBlocksInteractor<TInteractor : ObservableUseCase<List<Any>, PageItem.Blocks>>(
        private val blockTypes: List<KClass<out PageBlockType>>? = null,
        private val collectionTypes: List<CollectionType>? = null,
        createItemsInteractor: () -> TInteractor
) : LazyInteractorHolder<TInteractor>(createItemsInteractor),
        ObservableUseCase<ContentState<List<Any>>, PageItem.Blocks> {

    companion object {
        /**
         * Each step raises the requested prefix by this many blocks, capped at the filtered block
         * count.
         */
        private const val CHUNK_SIZE = 6
    }

    /**
     * Each emission here only wakes the chain in interact, which then reads lastLoadedUpTo.
     */
    private val scrolledNearEndSubject = PublishSubject.create<Any>()

    /**
     * Set only once a load completes, so repeated requestNextChunk calls during a load map to the
     * same value and the first distinctUntilChanged drops them.
     */
    private var lastLoadedUpTo: Int = 0

    /**
     * Replayed first by startWithLoading in place of a loading state.
     */
    private var lastResult: ContentState<List<Any>>? = null

    override fun requestNextChunk() {
        scrolledNearEndSubject.onNext(Any())
    }

    override fun interact(param: PageItem.Blocks): Observable<ContentState<List<Any>>> {
        val blocksToRequest = param.filterBlocks()

        // For 14 blocks the bounds go 6, 12, 14; at 14 the cap repeats 14 and the second
        // distinctUntilChanged stops further loads. switchMap drops an unfinished load when a
        // larger bound arrives. With no blocks the bound is 0, an empty list is requested and no
        // Placeholder is added.
        return scrolledNearEndSubject
                .startWith(Any())
                .map { lastLoadedUpTo }
                .distinctUntilChanged()
                .map { min(it + CHUNK_SIZE, blocksToRequest.size) }
                .distinctUntilChanged()
                .switchMap { nextLoadUpTo ->
                    val startTag = javaClass.name
                    if (DebugLog.isEnabled()) {
                        DebugLog.log(startTag, "start loading collections up to index $nextLoadUpTo")
                    }
                    param
                            .copy(blocks = blocksToRequest.subList(0, nextLoadUpTo))
                            .let { getInteractor().interact(it) }
                            .doOnNext {
                                val completeTag = javaClass.name
                                if (DebugLog.isEnabled()) {
                                    DebugLog.log(completeTag, "complete loading collections up to index $nextLoadUpTo")
                                }
                                // Runs before the next map, so its Placeholder check sees the
                                // bound just loaded.
                                lastLoadedUpTo = nextLoadUpTo
                            }
                }
                .map { items ->
                    ContentState.content(listOfNotNull(
                            *items.toTypedArray(),
                            Placeholder.takeIf { lastLoadedUpTo != blocksToRequest.size }
                    ))
                }
                .doOnNext { lastResult = it }
                .startWithLoading()
    }

    /**
     * Keeps a block only if it passes both the block type and collection type filters; a null
     * filter accepts every block.
     */
    private fun PageItem.Blocks.filterBlocks(): List<PageBlockItem> =
            blocks.filter { it.matchesFilters() }

    // Collection type filter applies only to collection blocks
    private fun PageBlockItem.matchesFilters(): Boolean =
            (blockTypes?.let { types -> type != null && types.contains(type::class) } ?: true) &&
                    (collectionTypes == null || type !is PageBlockType.CollectionBlock ||
                            collectionTypes.contains((type as? PageBlockType.CollectionBlock)?.collection?.type))

    /**
     * Checked when interact builds the chain, so a result from an earlier subscription is shown
     * instead of loading.
     */
    private fun Observable<ContentState<List<Any>>>.startWithLoading() =
            lastResult?.let { startWith(it) } ?: startWith(ContentState.loading())
}
