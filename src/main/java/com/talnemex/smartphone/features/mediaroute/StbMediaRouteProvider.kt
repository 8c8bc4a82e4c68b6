package com.talnemex.smartphone.features.mediaroute

import android.content.Context
import android.content.IntentFilter
import b.p.k.b_2
import b.p.k.c_2
import b.p.k.d_2
import b.p.k.g_2
import com.talnemex.activity.SendToSTBActivity
import com.talnemex.cache.DevicesCache
import com.talnemex.kotlin.extensions.rx.subscribeBy
import com.talnemex.kotlin.extensions.rx.subscribeResultBy
import com.talnemex.libcommonutils.ThreadUtils
import com.talnemex.smartphone.StringIds
import com.talnemex.v3.entities.utils.AuthStatus

class StbMediaRouteProvider(context: Context) : c_2(context) {
    private val providerDescriptor: b.p.k.a =
        b.p.k.a.a_2("stb_route", context.getString(StringIds.stb))
            .e("Media router for STB")
            .b(createIntentFilters(StbSessionProvider.category))
            .j(3)
            .k(1)
            .f(1)
            .n(0)
            .c()

    /**
     * The category must stay equal to StbSessionProvider.category so these routes match the STB
     * session provider.
     */
    private fun createIntentFilters(category: String): ArrayList<IntentFilter> {
        val filter = IntentFilter()
        filter.addCategory(category)
        filter.addAction("android.media.intent.action.PLAY")
        return arrayListOf(filter)
    }

    private fun publishDescriptor() =
        w(
            d_2.a()
                .a(providerDescriptor)
                .b()
        )

    /**
     * A null request publishes nothing.
     */
    override fun u(request: b_2?) {
        if (request?.c() != null) {
            publishDescriptor()
        }
    }

    /**
     * init must run before anything else here; both lateinit fields throw if read earlier.
     */
    object ToSTBCaster {
        lateinit var stbMediaRouteProvider: StbMediaRouteProvider
        lateinit var mediaRouter: g_2

        private fun update() {
            DevicesCache.run {
                reset()
                devices.subscribeResultBy {
                    // An empty device list counts as no remote support.
                    val anyDeviceRemoteSupported = it.any { device -> device.device.remote_supported }
                    // The result is applied on the main thread because it changes component
                    // visibility and the media router.
                    ThreadUtils.runOnMainThread {
                        applyRemoteSupport(anyDeviceRemoteSupported)
                    }
                }
            }
        }

        private fun applyRemoteSupport(isRemoteSupported: Boolean) {
            SendToSTBActivity.setComponentVisibility(isRemoteSupported)
            if (isRemoteSupported) mediaRouter.c(stbMediaRouteProvider)
            else mediaRouter.m(stbMediaRouteProvider)
        }

        fun init(context: Context) {
            stbMediaRouteProvider = StbMediaRouteProvider(context)
            mediaRouter = g_2.g(context)
            // Re-checks devices on every user change, then once right away for the current user.
            AuthStatus.observeUserChanges2().subscribeBy { update() }
            update()
        }
    }

    companion object
}
