package com.talnemex.advertisement

import android.net.Uri

/**
 * Builds the URL of the ad for a content; null when no ad applies.
 */
interface AdUrlBuilder {
    fun build(): Uri?
}
