/*
 * Wraps another chunk loader so each loaded item is paired with the given related-content context.
 * For the Favorites context, items are first sorted into the order of the requested ids; other
 * contexts keep the loader's order. The rebuilt chunk carries over the next and previous params
 * and the possible total count.
 */
package com.talnemex.v3.interactors.favorites

import app.items.chunks.ItemsChunk
import app.items.interactors.ChunkLoadInteractor
import com.talnemex.features.player.related.RelatedContentContext
import com.talnemex.features.player.related.WithRelatedContextItem
import com.talnemex.v3.items.HasContentIdentity
import com.talnemex.v3.items.params.PaginatedByIdsParams
import rx.Single

class RelatedItemsInteractor<T : HasContentIdentity>(
    private val getChunkInteractor: ChunkLoadInteractor<PaginatedByIdsParams, T>,
    private val relatedContext: RelatedContentContext
) : ChunkLoadInteractor<PaginatedByIdsParams, WithRelatedContextItem<T>> {
    override fun interact(params: PaginatedByIdsParams): Single<ItemsChunk<PaginatedByIdsParams, WithRelatedContextItem<T>>> = getChunkInteractor
        .interact(params)
        .map { out -> out.mapItems(params) }

    private fun ItemsChunk<PaginatedByIdsParams, T>.mapItems(params: PaginatedByIdsParams): ItemsChunk<PaginatedByIdsParams, WithRelatedContextItem<T>> =
        when (relatedContext) {
            is RelatedContentContext.Favorites -> {
                // Ids absent from the request map to the list size and sort last; with ids [x, y],
                // a chunk [y, x] becomes [x, y].
                val idsMap = params.ids.withIndex().associate { it.value to it.index }
                items.sortedBy { idsMap[it.id] ?: idsMap.size }
            }
            else -> items
        }.map { WithRelatedContextItem(it, relatedContext) }.let {
            ItemsChunk(
                items = it,
                nextChunkParams = nextChunkParams,
                prevChunkParams = prevChunkParams,
                possibleTotalCount = possibleTotalCount
            )
        }
}
