/*
 * Declares one Retrofit call that fetches pages from /v4/pages.json in a single request, sorted by
 * relevance, limited to eight page types, with each type's images, blocks, collections, filter
 * groups and nested subpages expanded inline.
 */
package com.talnemex.v3.pages

import com.talnemex.api.util.ListItemsResponse
import com.talnemex.v3.dto.PageDto
import retrofit2.http.GET
import retrofit2.http.Headers

interface PagesApi {
    /**
     * Allows the HTTP cache to answer with a stored response up to 3600 seconds after it has gone
     * stale.
     */
    @Headers("Cache-Control: max-stale=3600")
    @GET("/v4/pages.json" +
            "?sort=relevance" +
            "&filter[type_in]=navigation_page,built_in_page,main_page,card_collection_page,content_page,competition_page,web_page,single_collection_page" +
            "&expand[content_page]=images,blocks" +
            "&expand[competition_page]=images,blocks" +
            "&expand[web_page]=images" +
            "&expand[built_in_page]=images" +
            "&expand[main_page]=blocks,images" +
            "&expand[single_collection_page]=images,blocks.search_filters_group.items" +
            "&expand[card_collection_page]=images,blocks.search_filters_group.items,blocks.collection" +
            "&expand[navigation_page]=" +
                "images," +
                "subpages.subpages.subpages," +
                "subpages.subpages.blocks.collections," +
                "subpages.blocks.collections," +
                "subpages.blocks.search_filters_group.items," +
                "subpages.subpages.blocks.search_filters_group.items"
    )
    /**
     * Navigation pages expand subpages three levels deep, but blocks only on the first two subpage
     * levels, so third-level subpages arrive without blocks.
     */
    suspend fun fetchPages(): ListItemsResponse<PageDto>
}
