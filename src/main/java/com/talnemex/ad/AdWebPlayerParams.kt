/*
 * Holds the settings handed to the web ad player: ad URL, count, preparation time limit, optional
 * proxy and player switches, with defaults for most. It is Serializable along with its nested
 * UrlParams, so the whole set can be serialized together.
 */
package com.talnemex.ad

import com.talnemex.advertisement.AdvertisementConfig
import java.io.Serializable

data class AdWebPlayerParams(
        val url: String,
        val count: Int,
        val maxPrepareTime: Long,
        val proxyUrl: String?,
        val showDisableAds: Boolean,
        val bufferingSpinner: Boolean = false,
        val assistedAutoplay: Boolean = true,
        val disableVPAID: Boolean = false,
        val urlParams: UrlParams = UrlParams(),
        val adPlayerClosed: String? = null
) : Serializable {
    /**
     * Defaults are read from the AdvertisementConfig singleton when each UrlParams is built
     * without arguments.
     */
    data class UrlParams(
            val replaceWidth: String = AdvertisementConfig.getInstance().widthTemplate,
            val replaceHeight: String = AdvertisementConfig.getInstance().heightTemplate
    ) : Serializable
}
