/*
 * Loads the page list through one shared RxSingleCache that expires after two hours. The create
 * block fetches pages from the API alongside the Android config, converts the DTOs to PageItems,
 * and stores the list and the first page's id in two fields. The cache's reset callback clears
 * both fields, so cachedMainPageId stays null from reset() until a later load succeeds.
 */
package com.talnemex.cache

import app.core.res.R
import com.talnemex.api.Api
import com.talnemex.api.ApiError
import com.talnemex.app.TvApplication
import com.talnemex.kotlin.extensions.rx.retryWithDelay
import com.talnemex.utils.AndroidConfigManager
import com.talnemex.utils.RxSingleCache
import com.talnemex.v3.dto.PageDto
import com.talnemex.v3.items.AndroidConfigItem
import com.talnemex.v3.items.PageItem
import java.util.concurrent.TimeUnit

object ApiDefinedPagesCache {
    private val pageLimit = TvApplication.instance.resources.getInteger(R.integer.pages_limit)

    // The Android config only has to be loaded; the pages are passed on unchanged.
    private fun selectPages(list: List<PageDto>, androidConfig: AndroidConfigItem) = list

    /**
     * Any DTO for which PageItem.fromDto returns null is dropped.
     */
    private fun toPageItems(pages: List<PageDto>) = pages.mapNotNull { PageItem.fromDto(it) }

    private fun updateCachedIds(list: List<PageItem>) {
        // An empty list leaves the main page id null.
        val mainPage = list.firstOrNull()
        cachedMainPageIdInternal = mainPage?.id
        cachedPagesInternal = list
    }

    private fun isApiAuthError(e: Throwable) =
        e is ApiError && e.isInvalidParameter()

    private var cachedPagesInternal: List<PageItem>? = null

    private var cachedMainPageIdInternal: String? = null

    val cachedMainPageId: String?
        get() = cachedMainPageIdInternal

    private val cache = RxSingleCache(
        resetAfterError = true,
        maxAgeMs = TimeUnit.HOURS.toMillis(2),
        onResetCache = {
            cachedPagesInternal = null
            cachedMainPageIdInternal = null
        },
        create = {
            Api().pages().zipWith(AndroidConfigManager.getConfigObservable().toSingle(), ::selectPages)
                .map(::toPageItems)
                .doOnSuccess(::updateCachedIds)
                .retryWithDelay(pageLimit, 1000, ::isApiAuthError)
        }
    )

    fun reset() = cache.resetCache()

    fun get() = cache.get()
}
