/*
 * Builds the playback analytics listeners for one stream from the analytics block attached to the
 * stream. The app's device type is mapped onto the analytics library's own enum, and both
 * listeners take their user, resource and client-version fields from the same source. A stream
 * with no analytics block gets no listeners at all. The returned list holds up to two listeners,
 * because a null from the factory is dropped.
 */
package com.talnemex.utils

import app.player.core.events.listener.PlaybackListener
import com.talnemex.api.DeviceInfo
import com.talnemex.app.TvApplication
import com.talnemex.libmediaplayercommon.base.player.AnalyticsFactoryHolder
import com.talnemex.player.analytics.v2.PlayerAnalyticsService
import com.talnemex.player.analytics.v2.data.PlayerAnalyticsDeviceType
import com.talnemex.v3.items.StreamItem
import com.talnemex.v3.utils.DeviceType

object StreamAnalyticsProvider {

    @JvmStatic
    fun createClients(stream: StreamItem, contentSlug: String): List<PlaybackListener> {
        // Returning early here means neither listener is built for such a stream, not even the
        // factory one.
        val analyticsInfo = stream.analytics ?: return emptyList()

        // This `when` is used as a value with no else branch, so a new DeviceType constant will
        // not compile until it is mapped here.
        val deviceType = when (RosingDeviceTypeCalculator.getDeviceType()) {
            DeviceType.MOBILE -> PlayerAnalyticsDeviceType.MOBILE
            DeviceType.TABLET -> PlayerAnalyticsDeviceType.TABLET
            DeviceType.STB ->PlayerAnalyticsDeviceType.STB
            DeviceType.SMARTTV -> PlayerAnalyticsDeviceType.SMARTTV
            DeviceType.OTHER -> PlayerAnalyticsDeviceType.OTHER
        }
        // The application object is passed as the context, so the service is not tied to any
        // activity.
        val appContext = TvApplication.instance

        // Two listeners (the factory one only once a factory is set), both built from the same
        // analyticsInfo, so user and resource fields stay consistent between them.
        return listOfNotNull(
                PlayerAnalyticsService(
                        appContext,
                        analyticsInfo.url,
                        analyticsInfo.applicationId,
                        analyticsInfo.intervalSec,
                        analyticsInfo.userType,
                        analyticsInfo.userId,
                        deviceType,
                        analyticsInfo.watchSessionId,
                        analyticsInfo.resourceUid,
                        analyticsInfo.resourceType,
                        DeviceInfo.getClientVersion()
                ),
                AnalyticsFactoryHolder.createAnalytics(
                        analyticsInfo.userType,
                        analyticsInfo.userId,
                        analyticsInfo.resourceType,
                        analyticsInfo.resourceUid,
                        stream.url,
                        DeviceInfo.getClientVersion(),
                        DeviceInfo.getDeviceId2(),
                        stream.protocol,
                        ConfigLoader.config.analyticsClientConfig,
                        contentSlug
                )
        )
    }
}
