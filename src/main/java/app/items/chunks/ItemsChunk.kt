/*
 * Holds one page of loaded items with the params for requesting the pages before and after it, and
 * lets pages be joined or their items converted.
 */
package app.items.chunks

data class ItemsChunk<out TParams, out TItem>(
    val items: List<TItem>,
    val nextChunkParams: TParams? = null,
    val possibleTotalCount: Int? = null,
    val prevChunkParams: TParams? = null
) {
    companion object {
        /**
         * The result keeps next's nextChunkParams and possibleTotalCount but previous's
         * prevChunkParams, so merging [a, b] with [c] gives [a, b, c] spanning both pages.
         */
        fun <TParams, TItem> merge(
            previous: ItemsChunk<TParams, TItem>,
            next: ItemsChunk<TParams, TItem>
        ) = next.copy(
            items = previous.items + next.items,
            prevChunkParams = previous.prevChunkParams
        )
    }

    /**
     * Items for which transform returns null are dropped, so the list can shrink while the paging
     * params stay the same.
     */
    fun <R : Any> map(transform: (TItem) -> R?): ItemsChunk<TParams, R> {
        return ItemsChunk(
            items = items.mapNotNull(transform),
            nextChunkParams = nextChunkParams,
            possibleTotalCount = possibleTotalCount,
            prevChunkParams = prevChunkParams
        )
    }
}
