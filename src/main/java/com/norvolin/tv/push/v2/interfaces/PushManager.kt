/*
 * Holds push data until the registered activity can take it. handlePush moves to the main thread
 * and delivers the data at once when the held activity is in the foreground and accepted.
 * Otherwise it keeps the data as the single pending bundle, replacing any earlier one. The tracker
 * listener added by registerLifecycle delivers that bundle when an accepted activity becomes
 * current, so without registerLifecycle, kept data is never delivered later.
 */
package com.norvolin.tv.push.v2.interfaces

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.talnemex.connectivity.ForegroundState
import com.talnemex.utils.DebugLog
import com.talnemex.utils.lifecycle.ActivityHolder
import com.talnemex.utils.lifecycle.ActivityTracker

/**
 * Routes push data to the registered handler inside the registered activity: at once when that
 * activity is shown, else when it is shown next.
 */
object PushManager {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var activityClass: Class<out Activity>? = null
    private var dataHandler: PushDataHandler? = null
    /**
     * Holds one bundle only, so a second push that arrives before delivery overwrites the first.
     */
    private var pendingData: Bundle? = null

    private val activityListener = object : ActivityTracker.ActivityListener {
        override fun onActivityChanged(activity: Activity) {
            val data = pendingData ?: return
            // Pending data stays stored while unaccepted activities come and go.
            if (accepts(activity)) {
                // The bundle is cleared before delivery, so it is handed over only once.
                pendingData = null
                deliver(data, activity)
            }
        }
    }

    @JvmStatic
    fun registerActivity(activityClass: Class<out Activity>) {
        this.activityClass = activityClass
    }

    @JvmStatic
    fun registerLifecycle(handler: PushDataHandler) {
        dataHandler = handler
        ActivityTracker.getInstance().addListener(activityListener)
    }

    @JvmStatic
    fun mapToBundle(data: Map<String, String>): Bundle = Bundle().apply {
        // Every entry becomes a string extra under its own key.
        data.forEach { (key, value) -> putString(key, value) }
    }

    @JvmStatic
    fun handlePush(context: Context, data: Bundle) {
        // Running on the main thread keeps the foreground check and the write of pendingData in
        // one place.
        mainHandler.post {
            val activity = ActivityHolder.getActivity()
            if (activity != null && ForegroundState.isInForeground() && accepts(activity)) {
                deliver(data, activity)
            } else {
                DebugLog.d(this, "push kept until the activity is shown")
                pendingData = data
            }
        }
    }

    /**
     * With no registered class, any activity that is not finishing is accepted.
     */
    private fun accepts(activity: Activity): Boolean =
        !activity.isFinishing && activityClass?.isInstance(activity) ?: true

    private fun deliver(data: Bundle, activity: Activity) {
        // With no handler registered, the data is dropped here.
        dataHandler?.handle(data, activity)
    }
}
