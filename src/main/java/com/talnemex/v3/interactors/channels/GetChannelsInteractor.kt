/*
 * Loads a chunk of short channels from Api and may chain further requests before converting the
 * DTOs to ShortChannelItem. When loadAll is set, the first response is topped up toward
 * params.limit with one extra request. Further chunks are then appended one at a time while
 * needsNextChunk holds, each merged into the growing chunk through ItemsChunk.merge.
 */
package com.talnemex.v3.interactors.channels

import app.items.chunks.ItemsChunk
import app.items.interactors.ChunkLoadInteractor
import com.talnemex.api.Api
import com.talnemex.utils.DebugLog
import com.talnemex.v3.dto.ShortChannelDto
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.items.params.ChannelsParams
import rx.Single

class GetChannelsInteractor : ChunkLoadInteractor<ChannelsParams, ShortChannelItem> {

    private fun ItemsChunk<ChannelsParams, ShortChannelDto>.toShortChannelItems() =
            map { ShortChannelItem.create(it) }

    // Keeps loading while the requested channel id is not among the loaded items
    private fun ChannelsParams.needsNextChunk(chunk: ItemsChunk<ChannelsParams, ShortChannelDto>): Boolean {
        val id = id
        return when {
            // A blank id means no particular channel is sought. Once the id is found in the chunk,
            // loading continues only with loadAll. Otherwise it continues until the id appears.
            id.isBlank() || chunk.items.any { it.id == id } -> loadAll
            else -> true
        }
    }

    /**
     * Order matters: the limit top-up runs before the search for the requested id, so the search
     * starts from a chunk that may already hold the full limit.
     */
    private fun loadChunk2(params: ChannelsParams): Single<ItemsChunk<ChannelsParams, ShortChannelDto>> =
            Api().shortChannels(params)
                    .flatMap { it.loadNextChunkToFillLimit(params) }
                    .flatMap { it.loadNextChunkIfNeeded2() }

    /**
     * Recursive: each step requests nextChunkParams, merges the response in, and stops once the
     * merged chunk has no next params or needsNextChunk returns false. With loadAll and a blank id
     * this pages through every chunk.
     */
    private fun ItemsChunk<ChannelsParams, ShortChannelDto>.loadNextChunkIfNeeded2(): Single<ItemsChunk<ChannelsParams, ShortChannelDto>> {
        val params = nextChunkParams
        return if (params != null && params.needsNextChunk(this)) {
            Api().shortChannels(params)
                    .map { mergeChunks(it) }
                    .flatMap { if (it.nextChunkParams == null) Single.just(it) else it.loadNextChunkIfNeeded2() }
        } else Single.just(this)
    }

    private fun ItemsChunk<ChannelsParams, ShortChannelDto>.mergeChunks(it: ItemsChunk<ChannelsParams, ShortChannelDto>): ItemsChunk<ChannelsParams, ShortChannelDto> {
        DebugLog.log("GetChannelsInteractor", "result size = ", items.size, " total ", possibleTotalCount)
        return ItemsChunk.merge(this, it)
    }

    private fun ItemsChunk<ChannelsParams, ShortChannelDto>.loadNextChunkToFillLimit(params: ChannelsParams): Single<ItemsChunk<ChannelsParams, ShortChannelDto>> {
        // Example: a limit of 20 with 12 items received gives requiredCount 8, so one request for
        // 8 more is made; a value of zero or below skips the request.
        val requiredCount = params.limit - items.size
        val nextParams = nextChunkParams
        return if (nextParams != null && !nextParams.loadAll && params.loadAll && requiredCount > 0) {
            Api().shortChannels(nextParams.copy(limit = requiredCount)).map { it.mergeWithNextChunk(this, params) }
        } else Single.just(this)
    }

    /**
     * The original chunk is merged first and the extra chunk second; the extra chunk's next params
     * get the original limit back so later pages use full size.
     */
    private fun ItemsChunk<ChannelsParams, ShortChannelDto>.mergeWithNextChunk(chunk: ItemsChunk<ChannelsParams, ShortChannelDto>,
                                                                               params: ChannelsParams): ItemsChunk<ChannelsParams, ShortChannelDto> =
            ItemsChunk.merge(chunk, this).copy(
                    nextChunkParams = nextChunkParams?.copy(limit = params.limit)
            )

    override fun interact(params: ChannelsParams): Single<ItemsChunk<ChannelsParams, ShortChannelItem>> =
            loadChunk2(params).map { it.toShortChannelItems() }
}
