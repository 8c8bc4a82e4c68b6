/*
 * Turns analytics calls into local broadcasts: each send method passes an action naming the event
 * kind and its arguments, under short keys, to createIntent, and sends the result through the
 * shared broadcaster. sendContentIndexing and sendView remember the last value they sent and skip
 * repeats, so that state is shared by every caller of this object. forwardCampaignIntent works
 * apart from the rest: it hands an intent to a campaign receiver class that it finds by
 * reflection.
 */
package com.talnemex.libcommonutils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import app.util.createIntent
import com.talnemex.analytics.AnalyticEvent
import com.talnemex.libcommonutils.index.ContentIndex
import com.talnemex.utils.TvLocalBroadcastManager
import com.talnemex.utils.DebugLog
import java.lang.reflect.InvocationTargetException

object AnalyticsHelper {

    private val broadcaster = TvLocalBroadcastManager.get()
    /**
     * Slug of the last content index sent; it starts as null, so a first call with a null index
     * sends nothing.
     */
    private var lastIndexSlug: String? = null
    /**
     * Last view name sent, which sendView compares against to drop repeats.
     */
    private var lastView: String? = null

    @JvmStatic
    fun sendAction(category: String, action: String, label: String?, value: Long) {
        broadcaster.sendBroadcast(
            createIntent(
                "if_analytics_action",
                "cat" to category,
                "act" to action,
                "labl" to label,
                "val" to value
            )
        )
    }

    @JvmStatic
    fun forwardCampaignIntent(context: Context, intent: Intent) {
        try {
            val clazz =
                Class.forName("com.google.analytics.tracking.android.CampaignTrackingReceiver")

            // The receiver is built with its no-argument constructor and its onReceive is called
            // directly; each listed reflection failure is swallowed, so the call does nothing when
            // the class is absent.
            clazz.getDeclaredMethod(
                "onReceive",
                Context::class.java,
                Intent::class.java
            ).invoke(clazz.newInstance(), context, intent)
        } catch (ignore: ClassNotFoundException) {
        } catch (ignore: NoSuchMethodException) {
        } catch (ignore: IllegalArgumentException) {
        } catch (ignore: IllegalAccessException) {
        } catch (ignore: InvocationTargetException) {
        } catch (ignore: InstantiationException) {
        }
    }

    @JvmStatic
    fun sendEcommerce(
        id: String?,
        sku: String?,
        name: String?,
        price: Double?,
        currency: String?,
        category: String?
    ) {
        broadcaster.sendBroadcast(
            createIntent(
                "if_analytics_ecommerce_v4",
                "ord" to id,
                "sku" to sku,
                "labl" to name,
                "val" to price,
                "cur" to currency,
                "cat" to category
            )
        )
    }

    @JvmStatic
    fun sendEvent(event: AnalyticEvent) {
        DebugLog.e(this, event)
        broadcaster.sendBroadcast(
            createIntent(
                "if_analytics_event",
                "event" to event
            )
        )
    }

    @JvmStatic
    fun sendContentIndexing(index: ContentIndex?) {
        val slug = index?.slug
        // Only slugs are compared: indexes A, A, null, A send A, null, A, and a different index
        // whose slug was just sent is not broadcast.
        if (lastIndexSlug != slug) {
            lastIndexSlug = slug
            broadcaster.sendBroadcast(
                createIntent(
                    "if_analytics_content_indexing",
                    "item" to index
                )
            )
        }
    }

    @JvmStatic
    fun sendTiming(category: String?, time: Long,
                   variable: String?, name: String?) {
        // The timing variable and name travel under the same act and labl keys that sendAction
        // uses for action and label.
        broadcaster.sendBroadcast(
            createIntent(
                "if_analytics_timings",
                "cat" to category,
                "val" to time,
                "act" to variable,
                "labl" to name
            )
        )
    }

    @JvmStatic
    fun sendView(viewName: String?) {
        if (TextUtils.equals(lastView, viewName)) return
        lastView = viewName
        // The view name goes into the data URI after '#' and not into an extra; a null name is
        // written as the text null.
        broadcaster.sendBroadcast(
            Intent("if_analytics_view").apply { data = Uri.parse("SCHEME_viewname:#$viewName") }
        )
    }

    @JvmStatic
    fun sendLogin(id: String?) {
        broadcaster.sendBroadcast(
            createIntent("if_analytics_login", "user_id" to id)
        )
    }
}
