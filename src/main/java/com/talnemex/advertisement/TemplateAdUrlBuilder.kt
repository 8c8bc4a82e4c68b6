package com.talnemex.advertisement

import android.net.Uri

/**
 * The ad URL from the content's own template, with the content id put in; devices without VPAID
 * ask for plain ads.
 */
class TemplateAdUrlBuilder(
    private val contentId: String,
    private val template: String,
    private val noVpaid: Boolean
) : AdUrlBuilder {
    override fun build(): Uri? {
        if (template.isBlank()) return null
        val url = template.replace(CONTENT_ID, Uri.encode(contentId))
        return Uri.parse(url).buildUpon()
            .apply { if (noVpaid) appendQueryParameter("vpaid", "0") }
            .build()
    }

    companion object {
        private const val CONTENT_ID = "[CONTENT_ID]"
    }
}
