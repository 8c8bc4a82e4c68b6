/*
 * Loads pages from PagesApi through a two-hour FlowCache. Each DTO is converted with
 * PageItem.fromDto, nulls are dropped and only PageItem.Blocks are kept. A failed fetch is retried
 * up to a count read from app resources.
 */
package com.talnemex.v3.pages

import app.core.resources.R
import com.talnemex.api.ApiError
import com.talnemex.app.TvApplication
import com.talnemex.utils.coroutines.FlowCache
import com.talnemex.v3.items.PageItem
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.retry

class PagesRepository(val api: PagesApi) {
    /**
     * Read once at construction from the pages_limit resource, so the app context must already be
     * set up.
     */
    private val limit = TvApplication.AppContextWrapper.context.resources.getInteger(R.integer.pages_limit).toLong()

    private val cache = FlowCache(
            enabled = true,
            maxAge = TimeUnit.HOURS.toMillis(2),
            create = {
                flow { emit(api.fetchPages().data.mapNotNull { PageItem.fromDto(it) }.filterIsInstance<PageItem.Blocks>()) }
                        // Waits a second before each retry, up to the configured count
                        .retry(limit) {
                            delay(1000)
                            // Only ApiError failures reporting an invalid parameter are retried.
                            // Any other error still waits the second, then ends the flow.
                            isRetryable(it)
                        }
            }
    )

    private fun isRetryable(e: Throwable?): Boolean {
        return (e as? ApiError)?.isInvalidParameter() == true
    }
}
