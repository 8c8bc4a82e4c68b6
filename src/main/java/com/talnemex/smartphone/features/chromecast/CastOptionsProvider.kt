/*
 * Supplies the Cast framework configuration, which the framework requests itself. The receiver
 * application id comes from a string resource, and both the media notification and the expanded
 * controller open MainScreenActivity. An extra StbSessionProvider is registered next to the
 * built-in Cast session.
 */
package com.talnemex.smartphone.features.chromecast

import android.content.Context
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.NotificationOptions
import com.talnemex.smartphone.R
import com.talnemex.smartphone.features.mediaroute.StbSessionProvider
import com.talnemex.smartphone.screens.main.MainScreenActivity

class CastOptionsProvider : OptionsProvider {
    override fun getCastOptions(context: Context): CastOptions {
        val intentActivityName = MainScreenActivity::class.java.name
        // The int array holds indices into the action list for the compact notification view, so
        // both toggle playback and stop casting appear there.
        val notificationOptions = NotificationOptions.Builder()
            .setActions(
                listOf(
                    "com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK",
                    "com.google.android.gms.cast.framework.action.STOP_CASTING"
                ),
                intArrayOf(0, 1)
            )
            .setTargetActivityClassName(intentActivityName)
            .build()
        val mediaOptions = CastMediaOptions.Builder()
            .setNotificationOptions(notificationOptions)
            .setExpandedControllerActivityClassName(intentActivityName)
            .build()

        return CastOptions.Builder()
            .setReceiverApplicationId(context.getString(R.string.chromecast_app_id))
            .setCastMediaOptions(mediaOptions)
            .build()
    }

    /**
     * Each call builds a new list with a fresh StbSessionProvider, using the context the framework
     * passes in.
     */
    override fun getAdditionalSessionProviders(appContext: Context): List<SessionProvider> {
        val sessionProviders: MutableList<SessionProvider> = ArrayList()
        sessionProviders.add(StbSessionProvider(appContext))
        return sessionProviders
    }
}
