package com.talnemex.utils

import com.talnemex.app.AppConstants

/** Facts about page keys. */
object PageUtils {
    private val contentPages = setOf(
        AppConstants.CHANNEL_PAGE,
        AppConstants.MOVIE_PAGE,
        AppConstants.SERIES_PAGE,
        AppConstants.EVENT_PAGE,
        AppConstants.MATCH_DETAILS,
        AppConstants.NEWS_PAGE,
        AppConstants.AUDIOSHOW_PAGE,
        AppConstants.ACTION_OPEN_PLAYER
    )

    /** True for the pages that show one piece of content (channel, movie, series, event, match, news, audioshow) or play it. */
    @JvmStatic
    fun isContentPage(page: String?): Boolean = page in contentPages
}
