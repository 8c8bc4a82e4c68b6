/*
 * Looks up a page by id or slug, also searching nested navigation pages.
 */
package com.talnemex.v3.interactors.pages

import com.talnemex.cache.ApiDefinedPagesCache
import com.talnemex.v3.items.PageItem
import rx.Single

class GetPageBySlugOrIdInteractor(
        private val getMenuPages: () -> Single<List<PageItem>> = { ApiDefinedPagesCache.get() }
) {

    fun getPageBySlugOrId(pageIdOrSlug: String): Single<PageItem?> = getMenuPages()
            .map { pages ->
                findPageRecursive(pages, pageIdOrSlug)
            }

    // Searches depth-first and lazily: a page matching by id or slug wins, otherwise a Navigation
    // page's children are searched before its later siblings. So for [Navigation a containing page
    // x, page x], the nested x is returned. Returns null if nothing matches.
    private fun findPageRecursive(pages: List<PageItem>, pageIdOrSlug: String): PageItem? {
        return pages.asSequence()
                .map { page ->
                    if (listOf(page.id, page.slug).contains(pageIdOrSlug)) {
                        page
                    } else if (page is PageItem.Navigation) {
                        findPageRecursive(page.pages, pageIdOrSlug)
                    } else {
                        null
                    }
                }.filterNotNull()
                .firstOrNull()
    }
}
