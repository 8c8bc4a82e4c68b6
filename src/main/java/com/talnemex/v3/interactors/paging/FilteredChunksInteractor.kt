/*
 * Loads a whole paged list chunk by chunk, keeping only the items for which filter returns true
 * against the fixed value. It stops once the combined chunk has no nextChunkParams. Every item in
 * the result has passed the filter.
 */
package com.talnemex.v3.interactors.paging

import app.items.chunks.ItemsChunk
import com.talnemex.mvp.usecase.SingleUseCase
import rx.Single

class FilteredChunksInteractor<TItem, TParams : Any, TValue : Any>(
    private val getChunkInteractor: SingleUseCase<ItemsChunk<TParams, TItem>, TParams>,
    private val value: TValue,
    private val filter: (TItem, TValue) -> Boolean
) : SingleUseCase<List<TItem>, TParams> {
    private fun ItemsChunk<TParams, TItem>.items() = items

    // Keeps loading chunks until there are no params for the next one
    private fun loadNextChunkAndCombine(previousChunk: ItemsChunk<TParams, TItem>): Single<ItemsChunk<TParams, TItem>> {
        val params = previousChunk.nextChunkParams ?: return Single.just(previousChunk)

        return getChunkInteractor
            .execute(params)
            .map { chunk -> combineFilteredChunk(previousChunk, chunk) }
            .flatMap { loadNextChunkAndCombine(it) }
    }

    /**
     * Copies the new chunk, so its nextChunkParams drive the next step, but replaces its items.
     * Earlier items are kept as they are because they were already filtered. Example: earlier [a]
     * plus a new chunk [b, c] where only c passes gives [a, c].
     */
    private fun combineFilteredChunk(
        previousChunk: ItemsChunk<TParams, TItem>,
        chunk: ItemsChunk<TParams, TItem>
    ) = chunk.copy(
        items = previousChunk.items + chunk.items.filter { filter(it, value) }
    )

    /**
     * Starts from a chunk with no items and the caller's params.
     */
    override fun execute(params: TParams): Single<List<TItem>> = loadNextChunkAndCombine(
        ItemsChunk(emptyList(), params)
    ).map { it.items() }
}
