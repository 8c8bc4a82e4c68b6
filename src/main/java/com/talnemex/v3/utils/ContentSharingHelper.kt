/*
 * Builds localized share messages for several content kinds. Each public method pairs a string
 * resource with a web link built from the slug or id. formatString then fills the template with
 * the item name, the short app name and that link, in that order.
 */
package com.talnemex.v3.utils

import android.content.res.Resources
import androidx.annotation.StringRes
import com.talnemex.app.TvApplication
import com.talnemex.utils.WebContentLink
import core.common.res.R

object ContentSharingHelper {
    /**
     * Resolved lazily from the application context on the first share call and then reused.
     */
    private val resources: Resources by lazy {
        TvApplication.AppContextWrapper.get().resources
    }

    private val serviceName by lazy {
        resources.getString(R.string.app_name_short)
    }

    private fun formatString(@StringRes res: Int, name: String, link: String): String {
        // Templates must take three format arguments in this order: name, service name, link; a
        // template with a different order would receive them mismatched.
        return resources.getString(res, name, serviceName, link)
    }

    fun shareTextForSlug(slug: String, name: String): String {
        return formatString(R.string.share_audio_show, name, WebContentLink.audioShowLink(slug))
    }

    fun shareTextForSlugVariant(slug: String, name: String): String {
        return formatString(R.string.share_channel, name, WebContentLink.channelLink(slug))
    }

    fun shareTextForId(id: String, name: String): String {
        return formatString(R.string.share_match, name, WebContentLink.matchLink(id))
    }

    fun shareTextForSlugKind(slug: String, name: String): String {
        return formatString(R.string.share_movie, name, WebContentLink.movieLink(slug))
    }

    fun shareTextForIdKind(id: String, name: String): String {
        return formatString(R.string.share_news, name, WebContentLink.newsLink(id))
    }

    fun shareTextForSlugType(slug: String, name: String): String {
        return formatString(R.string.share_series, name, WebContentLink.seriesLink(slug))
    }
}
