/*
 * Fetches the banners of one page through Api and turns each banner DTO into a ShortBannerItem
 * tagged with that page id.
 */
package com.talnemex.v3.interactors.banners

import com.talnemex.api.Api
import com.talnemex.mvp.usecase.SingleUseCase
import com.talnemex.v3.dto.BannerDto
import com.talnemex.v3.items.ShortBannerItem
import rx.Single

class BannersInteractor : SingleUseCase<List<ShortBannerItem>, String> {
    override fun interact(pageId: String): Single<List<ShortBannerItem>> =
            Api().allBanners(pageId).map { it.toShortBannerItems(pageId) }

    /**
     * Keeps the order of the DTO list.
     */
    private fun List<BannerDto>.toShortBannerItems(pageId: String) =
            map { ShortBannerItem.create(pageId, it) }
}
