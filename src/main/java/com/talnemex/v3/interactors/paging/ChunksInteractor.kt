/*
 * Loads a whole paged list by requesting chunks one after another. Each fetched chunk is merged
 * with everything gathered so far. The loop stops once the merged chunk has no nextChunkParams,
 * and the result is its items.
 */
package com.talnemex.v3.interactors.paging

import app.items.chunks.ItemsChunk
import com.talnemex.mvp.usecase.SingleUseCase
import rx.Single

class ChunksInteractor<TItem, TParams : Any>(
    private val getChunkInteractor: SingleUseCase<ItemsChunk<TParams, TItem>, TParams>
) : SingleUseCase<List<TItem>, TParams> {
    private fun ItemsChunk<TParams, TItem>.items() = items

    private fun ItemsChunk<TParams, TItem>.combine(chunk: ItemsChunk<TParams, TItem>) = ItemsChunk.merge(this, chunk)

    // Keeps loading chunks until there are no params for the next one
    private fun loadNextChunkAndCombine(previousChunk: ItemsChunk<TParams, TItem>): Single<ItemsChunk<TParams, TItem>> {
        // Stops the loop: once there are no params for a next chunk, the merged chunk so far is
        // the final one.
        val params = previousChunk.nextChunkParams ?: return Single.just(previousChunk)

        // Chunks are fetched one at a time. An error in any of them fails the whole result, and
        // the items already loaded are lost.
        return getChunkInteractor
            .execute(params)
            .map { chunk -> previousChunk.combine(chunk) }
            .flatMap { loadNextChunkAndCombine(it) }
    }

    /**
     * Starts from a chunk with no items and the caller's params.
     */
    override fun execute(params: TParams): Single<List<TItem>> = loadNextChunkAndCombine(
        ItemsChunk(emptyList(), params)
    ).map { it.items() }

}
