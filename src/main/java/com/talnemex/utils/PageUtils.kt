package com.talnemex.utils

import com.talnemex.app.AppConstants

/** Facts about page keys. */
object PageUtils {
    private val contentPages = setOf(
        AppConstants.CHANNEL_PAGE,
        AppConstants.MOVIE_PAGE,
        AppConstants.SERIES_PAGE,
        AppConstants.EVENT_PAGE,
        AppConstants.NEWS_PAGE,
        AppConstants.AUDIOSHOW_PAGE
    )

    /** True for the pages that show one piece of content (channel, movie, series, event, news, audioshow). */
    @JvmStatic
    fun isContentPage(page: String?): Boolean = page in contentPages
}
