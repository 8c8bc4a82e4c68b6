/*
 * Loads a news item by id through one shared Api instance and maps the returned NewsDto into a
 * NewsDetailsItem, with no further requests.
 */
package com.talnemex.cache

import com.talnemex.api.Api
import com.talnemex.v3.dto.NewsDto
import com.talnemex.v3.items.NewsDetailsItem
import rx.Single

object NewsDetailsCache : LastLoadedItemCache<NewsDetailsItem, String>() {
    private val api = Api()

    override fun loadItem(id: String): Single<NewsDetailsItem> {
        return api.news(id).map { it.toNewsItem() }
    }

    private fun NewsDto.toNewsItem(): NewsDetailsItem {
        return NewsDetailsItem.fromDto(this)
    }
}
