package com.talnemex.v3.items.params

import com.talnemex.v3.items.ContentFilters
import java.io.Serializable

/**
 * A page of channels. startWithIds are listed first: with firstIdsMode only they are asked for,
 * then copyWithNextIdsMode goes on with the other channels; id is a channel the list must reach.
 * offset is where the requested page starts (requests and paging use it); page is the page number
 * the *PageParams mappers in api set.
 */
data class ChannelsParams(
    val filters: ContentFilters?,
    val startWithIds: List<String> = emptyList(),
    val firstIdsMode: Boolean = true,
    val catchupAvailable: Boolean? = null,
    val loadAll: Boolean = false,
    val id: String = "",
    val offset: Int = 0,
    val page: Int = 0,
    val limit: Int = PaginationParams.DEFAULT_LIMIT
) : Serializable {
    val filter: ContentFilters
        get() = filters ?: ContentFilters()

    /** After the startWithIds channels, the rest from the start; null when nothing follows. */
    fun copyWithNextIdsMode(): ChannelsParams? =
        if (firstIdsMode && startWithIds.isNotEmpty()) copy(firstIdsMode = false, offset = 0, page = 0) else null
}
