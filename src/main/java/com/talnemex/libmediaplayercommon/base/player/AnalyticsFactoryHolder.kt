/*
 * Process-wide registry for one optional analytics factory: setFactory stores it in a shared
 * field, and createAnalytics forwards a playback's identifiers and config to it, so analytics
 * listeners are created only after a factory has been installed.
 */
package com.talnemex.libmediaplayercommon.base.player

import com.talnemex.libmediaplayercommon.base.player.utils.AnalyticsClientConfig
import app.player.core.events.listener.PlaybackListener

/**
 * Holder of the [Factory] instance to create analytics recorder for player.
 */
object AnalyticsFactoryHolder {
    /**
     * Factory interface for creating an instance of playback listener responsible for analytics
     */
    interface Factory {
        /**
         * Every argument may be null, and a null result means the factory made no listener for
         * this playback.
         */
        fun create(
            sourceClientId: String?,
            sourceType: String?,
            contestName: String?,
            matchName: String?,
            sourceRequestId: String?,
            sourceId: String?,
            mediaType: String?,
            assetId: String?,
            config: AnalyticsClientConfig?,
            mediaTitle: String?
        ): PlaybackListener?
    }

    /**
     * Shared by all callers; it stays null until setFactory is called, and setFactory(null)
     * removes it again.
     */
    private var factory: Factory? = null

    /**
     * Installs the [Factory] used by createAnalytics.
     */
    fun setFactory(factory: Factory?) {
        this.factory = factory
    }


    fun createAnalytics(
        sourceClientId: String?,
        sourceType: String?,
        contestName: String?,
        matchName: String?,
        sourceRequestId: String?,
        sourceId: String?,
        mediaType: String?,
        assetId: String?,
        analyticsClientConfig: AnalyticsClientConfig,
        mediaTitle: String?
    ): PlaybackListener? {
        // With no factory installed, the ?. call yields null without building anything; the
        // config, which is non-null here, fills the factory's nullable slot.
        return factory?.create(
            sourceClientId,
            sourceType,
            contestName,
            matchName,
            sourceRequestId,
            sourceId,
            mediaType,
            assetId,
            analyticsClientConfig,
            mediaTitle
        )
    }
}
