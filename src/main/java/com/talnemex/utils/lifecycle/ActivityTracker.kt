package com.talnemex.utils.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.talnemex.libapplication.BaseApplication
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Follows the app's activities: which one is current, whether the app is in the foreground, and
 * tells its listeners when that changes. Registers itself with the application on first use.
 */
class ActivityTracker private constructor() : Application.ActivityLifecycleCallbacks {

    /** Callbacks for foreground/background changes and for an activity becoming available. */
    abstract class LifecycleListener {
        open fun onActivityReady(activity: Activity) {}
        open fun onForeground(activity: Activity) {}
        open fun onEnteredForeground(activity: Activity) {}
        open fun onBackground() {}
    }

    /** Told each time another activity becomes the current one. */
    interface ActivityListener {
        fun onActivityChanged(activity: Activity)
    }

    private val lifecycleListeners = CopyOnWriteArrayList<LifecycleListener>()
    private val activityListeners = CopyOnWriteArrayList<ActivityListener>()
    private var currentRef: WeakReference<Activity>? = null
    private var startedCount = 0

    val currentActivity: Activity?
        get() = currentRef?.get()

    val isInBackground: Boolean
        get() = startedCount == 0

    val isInForeground: Boolean
        get() = !isInBackground

    fun isApplicationInForeground(): Boolean = isInForeground

    fun isActivityMissing(): Boolean = currentActivity == null

    fun addListener(listener: LifecycleListener) = addLifecycleListener(listener)

    fun addListener(listener: ActivityListener) {
        activityListeners.addIfAbsent(listener)
    }

    fun removeListener(listener: ActivityListener) {
        activityListeners.remove(listener)
    }

    fun addLifecycleListener(listener: LifecycleListener) {
        lifecycleListeners.addIfAbsent(listener)
    }

    fun removeLifecycleListener(listener: LifecycleListener) {
        lifecycleListeners.remove(listener)
    }

    private fun setCurrent(activity: Activity) {
        val wasMissing = isActivityMissing()
        if (currentActivity === activity) return
        currentRef = WeakReference(activity)
        activityListeners.forEach { it.onActivityChanged(activity) }
        if (wasMissing) lifecycleListeners.forEach { it.onActivityReady(activity) }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = setCurrent(activity)

    override fun onActivityStarted(activity: Activity) {
        startedCount++
        setCurrent(activity)
        if (startedCount == 1) {
            lifecycleListeners.forEach {
                it.onForeground(activity)
                it.onEnteredForeground(activity)
            }
        }
    }

    override fun onActivityResumed(activity: Activity) = setCurrent(activity)

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        if (startedCount > 0) startedCount--
        if (startedCount == 0) lifecycleListeners.forEach { it.onBackground() }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        if (currentActivity === activity) currentRef = null
    }

    companion object {
        private var tracker: ActivityTracker? = null
        private var application: Application? = null

        /** The tracker of the current application; a new application (as a host makes for each run) gets its own. */
        @JvmStatic
        @Synchronized
        fun getInstance(): ActivityTracker {
            val app = BaseApplication.instance
            if (application !== app) {
                application = app
                tracker = ActivityTracker().also { app.registerActivityLifecycleCallbacks(it) }
            }
            return tracker!!
        }

        @JvmStatic
        fun get(): ActivityTracker = getInstance()

        @JvmStatic
        fun instance(): ActivityTracker = getInstance()
    }
}
