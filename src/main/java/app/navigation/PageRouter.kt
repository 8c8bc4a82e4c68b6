/*
 * Routes named pages to activities or local broadcasts, and records a page-view analytics event
 * for each request. Pages are registered up front, either with registerPage (an activity class
 * plus launch flags) or with registerAction (broadcast-only names). setMainActivityClass and
 * setFragmentPageRegistry supply the main activity and a fragment factory, and all of this is kept
 * as process-wide state on the object. The show, openPage, showPage and showFrom methods all call
 * showPageInternal. It looks up the page, then hands it to the current activity, starts an
 * activity or sends a broadcast, and returns whether anything handled it.
 */
package app.navigation

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.common.navigation.FragmentPageRegistry
import com.talnemex.analytics.AnalyticEventFactory
import com.talnemex.analytics.ResourceType
import com.talnemex.libcommonutils.AnalyticsHelper
import com.talnemex.utils.DebugLog
import com.talnemex.utils.TvLocalBroadcastManager
import com.talnemex.utils.lifecycle.ActivityHolder

object PageRouter {
    private var mainActivityClass: Class<out Activity>? = null
    private var fragmentPageRegistry: FragmentPageRegistry<*>? = null
    private val pageAliases = HashMap<String, String>()
    private val actions = HashSet<String>()
    private val activityEntries = hashMapOf<String, ActivityEntry>()
    private val activityClasses = hashSetOf<Class<out Activity>>()

    fun createFilter(): IntentFilter {
        val filter = IntentFilter()
        // Only activity pages become filter actions; names added with registerAction are left out.
        activityEntries.keys.forEach {
            filter.addAction(it)
        }
        // A negative priority places this filter below receivers that keep the default priority of
        // 0.
        filter.priority = -20
        return filter
    }

    fun hasPage(page: String) = activityEntries[page] != null

    fun registerPage(
        page: String,
        activityClass: Class<out Activity>,
        flags: Int = 0
    ) {
        // Registering the same page again replaces its entry, but the earlier class stays in
        // activityClasses.
        activityEntries[page] = ActivityEntry(activityClass, flags)
        activityClasses += activityClass
    }

    fun registerAction(action: String) {
        actions += action
    }

    fun setMainActivityClass(mainActivityClass: Class<out Activity>) {
        this.mainActivityClass = mainActivityClass
    }

    fun setFragmentPageRegistry(fragmentPageRegistry: FragmentPageRegistry<*>) {
        this.fragmentPageRegistry = fragmentPageRegistry
    }

    private fun trackPage(pair: Pair<ResourceType, String>?, pageName: String) {
        // Uses the caller's resource type and id when given. Otherwise it reports OTHER with the
        // page name minus a leading page_ prefix, so page_settings is reported as settings.
        AnalyticsHelper.sendEvent(pair?.let {
            AnalyticEventFactory.pageEvent(
                pair.first,
                pair.second
            )
        } ?: AnalyticEventFactory.pageEvent(
            ResourceType.OTHER,
            pageName.removePrefix("page_")
        ))
    }

    fun showPageInternal(
        pageName: String,
        activity: Activity = ActivityHolder.get(),
        bundle: Bundle? = null,
        flags: Int = 0,
        resourceAnalyticsInfo: Pair<ResourceType, String>? = null
    ): Boolean {
        val page = pageAliases[pageName] ?: pageName
        // Tracking runs before the lookup, so the event is sent even when no page or action
        // matches and false is returned.
        trackPage(resourceAnalyticsInfo, page)

        DebugLog.log(this, "trying to show page", page)

        // try to find entry associated with given page
        val entry = activityEntries[page]
        if (entry != null) {
            val extra = bundle ?: Bundle()
            // When the caller passes a bundle, this key is written into that same object.
            extra.putString("page", page)

            // If the current activity is already the target class and implements PageListener, it
            // receives the page in place and no new activity is started.
            if (entry.activityClass.isInstance(activity) && activity is PageListener) {
                activity.onPageShow(page, extra)
            } else {
                val data = Intent(activity, entry.activityClass).apply {
                    addFlags(flags or entry.flags)
                    action = page
                    putExtras(extra)
                }

                // Starts the activity directly when leaving one of the router's own screens, when
                // going to the main activity, or when the bundle sets without_task_stack.
                // Otherwise TaskStackBuilder first builds the target's parent back stack.
                if (activityClasses.contains(activity.javaClass)
                    || entry.activityClass == mainActivityClass
                    || extra.getBoolean("without_task_stack")
                ) {
                    ContextCompat.startActivity(activity, data, extra.getBundle("transition"))
                } else {
                    TaskStackBuilder.create(activity)
                        .addNextIntentWithParentStack(data)
                        .startActivities()
                }
            }

            return true
        } else if (actions.contains(page)) {
            // If the page is not an activity.
            // Send broadcast intent otherwise.
            val manager = TvLocalBroadcastManager.peek()
            // With no manager available, an action page falls through to return false.
            if (manager != null) {
                val data = Intent(page)

                bundle?.let { data.putExtras(it) }

                manager.sendBroadcast(data)
                return true
            }
        }

        return false
    }

    fun show(pageName: String) = showPageInternal(pageName)

    fun openPage(pageName: String) = showPageInternal(pageName)

    fun showPage(pageName: String, bundle: Bundle? = null) = showPageInternal(pageName, bundle = bundle)

    /**
     * A new fragment for a page that is shown inside a page host, or null when none is registered.
     */
    fun createFragment(pageName: String, arguments: Bundle?): Fragment? =
        fragmentPageRegistry?.createFragment(pageName, arguments)

    fun showFrom(pageName: String, activity: Activity, bundle: Bundle?) =
        showPageInternal(
            pageName,
            activity,
            bundle
        )

    interface PageListener {
        fun onPageShow(pageName: String?, bundle: Bundle?)
    }

    private class ActivityEntry(val activityClass: Class<out Activity>, val flags: Int)
}
