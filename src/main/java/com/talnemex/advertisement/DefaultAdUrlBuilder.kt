package com.talnemex.advertisement

import android.net.Uri

/**
 * The ad URL under the configured ads path, for the content id; devices without VPAID ask for
 * plain ads.
 */
class DefaultAdUrlBuilder(private val contentId: String, private val noVpaid: Boolean) : AdUrlBuilder {
    override fun build(): Uri? {
        val path = AdManager.getInstance().adsPathPreference().value?.takeIf { it.isNotBlank() } ?: return null
        return Uri.parse(path).buildUpon()
            .appendQueryParameter("content_id", contentId)
            .apply { if (noVpaid) appendQueryParameter("vpaid", "0") }
            .build()
    }
}
