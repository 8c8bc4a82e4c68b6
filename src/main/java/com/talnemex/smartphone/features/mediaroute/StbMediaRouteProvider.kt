/*
 * Publishes one set-top-box route to the androidx MediaRouter, and adds or removes that provider
 * depending on whether any cached device reports remote support. ToSTBCaster holds the shared
 * provider and router. Its init must run first, because both fields are lateinit. It then
 * recomputes support at startup and again on each user change from AuthStatus.
 */
package com.talnemex.smartphone.features.mediaroute

import android.content.Context
import android.content.IntentFilter
import androidx.mediarouter.media.MediaRouteDescriptor
import androidx.mediarouter.media.MediaRouteDiscoveryRequest
import androidx.mediarouter.media.MediaRouteProvider
import androidx.mediarouter.media.MediaRouteProviderDescriptor
import androidx.mediarouter.media.MediaRouter
import com.talnemex.activity.SendToSTBActivity
import com.talnemex.cache.DevicesCache
import com.talnemex.kotlin.extensions.rx.subscribeBy
import com.talnemex.kotlin.extensions.rx.subscribeResultBy
import com.talnemex.libcommonutils.ThreadUtils
import com.talnemex.smartphone.StringIds
import com.talnemex.v3.entities.utils.AuthStatus

class StbMediaRouteProvider(context: Context) : MediaRouteProvider(context) {
    /**
     * Built once at construction. The control filter uses StbSessionProvider.category, which ties
     * this route to the cast session side.
     */
    private val providerDescriptor: MediaRouteDescriptor =
        MediaRouteDescriptor.Builder("stb_route", context.getString(StringIds.stb))
            .setDescription("Media router for STB")
            .addControlFilters(createIntentFilters(StbSessionProvider.category))
            .setPlaybackStream(3)
            .setPlaybackType(1)
            .setDeviceType(1)
            .setVolumeHandling(0)
            .build()

    /**
     * A single filter that matches the standard media PLAY action inside the given category.
     */
    private fun createIntentFilters(category: String): ArrayList<IntentFilter> {
        val filter = IntentFilter()
        filter.addCategory(category)
        filter.addAction("android.media.intent.action.PLAY")
        return arrayListOf(filter)
    }

    private fun publishDescriptor() =
        setDescriptor(
            MediaRouteProviderDescriptor.Builder()
                .addRoute(providerDescriptor)
                .build()
        )

    /**
     * Null requests and requests without a selector are ignored, so the route is published only
     * once a client asks for discovery.
     */
    override fun onDiscoveryRequestChanged(request: MediaRouteDiscoveryRequest?) {
        if (request?.selector != null) {
            publishDescriptor()
        }
    }

    object ToSTBCaster {
        lateinit var stbMediaRouteProvider: StbMediaRouteProvider
        lateinit var mediaRouter: MediaRouter

        /**
         * The cache is reset before fetching so the check runs on fresh devices. An empty list
         * makes any() false, which removes the provider.
         */
        private fun update() {
            DevicesCache.run {
                reset()
                getDevices().subscribeResultBy {
                    val anyDeviceRemoteSupported = it.any { device -> device.device.remote_supported }
                    // MediaRouter must be called on the main thread, but the result may arrive on
                    // another thread.
                    ThreadUtils.runOnMainThread {
                        applyRemoteSupport(anyDeviceRemoteSupported)
                    }
                }
            }
        }

        private fun applyRemoteSupport(isRemoteSupported: Boolean) {
            SendToSTBActivity.setComponentVisibility(isRemoteSupported)
            if (isRemoteSupported) mediaRouter.addProvider(stbMediaRouteProvider)
            else mediaRouter.removeProvider(stbMediaRouteProvider)
        }

        /**
         * Assigns both lateinit fields before the first update reads them.
         */
        fun init(context: Context) {
            stbMediaRouteProvider = StbMediaRouteProvider(context)
            mediaRouter = MediaRouter.getInstance(context)
            AuthStatus.observeUserChanges().subscribeBy { update() }
            update()
        }
    }

    companion object
}
