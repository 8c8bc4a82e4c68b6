/*
 * Finds a page block by id in the cached page list.
 */
package com.talnemex.v3.interactors.pages

import com.talnemex.cache.ApiDefinedPagesCache
import com.talnemex.v3.items.PageBlockItem
import com.talnemex.v3.items.PageItem
import rx.Single

class GetPageBlockByIdInteractor(
        private val getMenuPages: () -> Single<List<PageItem>> = { ApiDefinedPagesCache.get() }
) {

    // Searches only top-level Blocks pages, not blocks under Navigation pages, and returns the
    // first block with a matching id, or null.
    fun getBlockById(params: String): Single<PageBlockItem?> = getMenuPages()
            .map { pages ->
                pages.filterIsInstance<PageItem.Blocks>()
                        .flatMap { it.blocks }
                        .find { it.id == params }
            }
}
