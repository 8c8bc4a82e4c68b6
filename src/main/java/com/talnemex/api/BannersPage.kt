/*
 * Fetches one page of banners for the page id fixed at construction, passing each call's offset
 * and limit straight to the REST request.
 */
package com.talnemex.api

import com.talnemex.api.util.ListItemsResponse
import com.talnemex.v3.dto.BannerDto
import rx.Single

class BannersPage(private val pageId: String) : (Int, Int) -> Single<ListItemsResponse<BannerDto>> {
    override fun invoke(offset: Int, limit: Int): Single<ListItemsResponse<BannerDto>> =
            Api.rest.getBanners(
                    pageId = pageId,
                    offset = offset,
                    limit = limit
            )
}
