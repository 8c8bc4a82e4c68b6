/*
 * Decides on creation which page to open, hands it to PageRouter and then finishes itself.
 * resolveStartPage applies only when this app handles the home screen. There it can pick the
 * first-time-use page, an empty page, or a return to the last activity. Otherwise launchAllowed2
 * and, on a first launch, a cached availability check feed getStartPage. That picks new features,
 * the main page, a no-internet stub or the geo-restriction page. The resulting Single is held in
 * subscription so that onDestroy can cancel it.
 */
package com.talnemex.activity

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import app.navigation.PageRouter
import com.talnemex.smartphone.BoolIds
import com.talnemex.analytics.ResourceType
import com.talnemex.api.Api
import com.talnemex.app.AppConstants
import com.talnemex.kotlin.extensions.rx.subscribeSafely
import com.talnemex.mvp.usecase.NoParams
import com.talnemex.utils.ErrorReporter
import com.talnemex.utils.FeaturesHelper
import com.talnemex.utils.FtuInteractor
import com.talnemex.utils.Log
import com.talnemex.utils.RxSingleCache
import com.talnemex.utils.TvLocalBroadcastManager
import com.talnemex.utils.lifecycle.ActivityHolder
import com.talnemex.utils.lifecycle.ActivityTracker
import com.talnemex.v3.interactors.pages.MainPageInteractor as GetMainPageInteractor
import com.talnemex.v3.items.PageItem
import rx.Single
import rx.Subscription

/**
 * Entry activity which decides after onCreate what page should be launched, see [getStartPage]
 */
open class LauncherActivity : AppCompatActivity() {
    private var subscription: Subscription? = null

    /**
     * Read once on first access; later reads keep that class even if ActivityHolder changes.
     */
    private val lastStartedActivityClass by lazy { ActivityHolder.current()?.javaClass }
    private val availabilityCheckEnabled by lazy { resources.getBoolean(BoolIds.AVAILABILITY_CHECK_ENABLED) }
    /**
     * With the check enabled, any API error maps to true, so a failed request never blocks launch;
     * with it disabled the answer is true at once.
     */
    private val isAvailableCache = RxSingleCache<Boolean> {
        if (availabilityCheckEnabled) {
            Api().checkForAvailability()
                .map { it.data.available }
                .onErrorReturn { true }
        } else {
            Single.just(true)
        }
    }
    /**
     * Lazy, so the background state is read once, the first time isFtuRequired runs.
     */
    private val wasInBackground by lazy { ActivityTracker.get().isInBackground }

    /**
     * Subclasses override this to refuse launch; false always ends at the GEO_RESTRICT page
     * through getStartPage.
     */
    protected open fun launchAllowed2(): Single<Boolean> = Single.just(true)

    /**
     * The elvis binds looser than the dot, so flatMap applies to launchAllowed2 only. Any non-null
     * resolved page, including an empty one, skips the allowed and availability checks.
     */
    private fun getPageWithArgsToStart2(firstLaunch: Boolean) = resolveStartPage()
        ?.let { page ->
            Single.just(LauncherPage(page, null, null))
        } ?: launchAllowed2()
        .flatMap { allowed ->
            if (firstLaunch && allowed) {
                // Only on a first launch that is allowed does the availability result decide;
                // false from it leads to GEO_RESTRICT.
                isAvailableCache.getOrCreateSingle().flatMap { isAvailable ->
                    getStartPage(isAvailable)
                }
            } else {
                // On a recreated activity the availability check is skipped and the allowed flag
                // alone decides.
                getStartPage(allowed)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Captured before super.onCreate so the fallback below can put it back on the window
        // before retrying.
        val savedWindowCallback = window.callback
        try {
            super.onCreate(savedInstanceState)
        } catch (e: Resources.NotFoundException) {
            Log.errorWith(this, e) { e.message.orEmpty() }
            setTheme(android.R.style.Theme_Light)
            window.callback = savedWindowCallback
            super.onCreate(savedInstanceState)
            ErrorReporter.reportError(this, e)
            return
        }

        TvLocalBroadcastManager.get().sendBroadcast(Intent("launcher_start_action"))
        Log.debugFor(this, "activity created: ${javaClass.simpleName}")

        // No saved state counts as a first launch, which enables the availability check.
        subscription = getPageWithArgsToStart2(savedInstanceState == null)
            .subscribeSafely { (page, args, analyticPageInfo) ->
                Log.debugFor(this, "launching page=$page ")
                // If the activity is already finishing, nothing is routed or finished again.
                if (!isFinishing) {
                    // An empty page, chosen when first-time use is needed but not required, routes
                    // nothing yet still finishes the launcher.
                    if (page.isNotBlank()) {
                        PageRouter.showPageInternal(page, bundle = args, resourceAnalyticsInfo = analyticPageInfo)
                    }
                    finishLauncher(this)
                }
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a pending page chain so that no routing happens after destroy.
        subscription?.unsubscribe()
    }

    /**
     * Order matters: a required first-time use wins over a merely needed one, which wins over
     * resuming a recorded activity; null sends control to the allowed path.
     */
    private fun resolveStartPage(): String? = if (isLauncher) {
        when {
            FtuInteractor.isFtuNeeded && isFtuRequired() -> AppConstants.FTU
            FtuInteractor.isFtuNeeded -> ""
            lastStartedActivityClass != null -> AppConstants.RESUME_LAST_ACTIVITY
            else -> null
        }
    } else null

    /**
     * Example: the app is in the foreground and the first-time-use activity was the last one
     * started, so this returns false and the empty page is chosen.
     */
    private fun isFtuRequired(): Boolean = wasInBackground || FtuInteractor.activityClass != lastStartedActivityClass

    /**
     * Check if this app is registered to handle the home screen intent
     */
    private val isLauncher: Boolean by lazy {
        val intent = Intent(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_HOME)
        }

        // True if any resolved home-screen activity belongs to this package; computed once through
        // lazy.
        packageManager.queryIntentActivities(intent, 0).any {
            it.activityInfo.packageName == packageName
        }
    }

    /**
     * Every construction shown passes null args, and only mainPageLoaded fills analyticInfo.
     */
    private data class LauncherPage(
        val page: String,
        val args: Bundle?,
        val analyticInfo: Pair<ResourceType, String>?
    )

    companion object {
        init {
            // Runs at class load, before any instance's onCreate.
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }

        private fun finishLauncher(activity: Activity) {
            activity.runOnUiThread { activity.finish() }
        }

        /**
         * The main page is loaded only when new features are absent or the router lacks that page;
         * a load error of any kind yields the no-internet stub.
         */
        private fun getStartPage(allowed: Boolean): Single<LauncherPage> = if (allowed) {
            val menuItemUrl = AppConstants.NEW_FEATURES
            if (FeaturesHelper().getHasFeatures() && PageRouter.hasPage(menuItemUrl)) {
                Single.just(LauncherPage(menuItemUrl, null, null))
            } else {
                GetMainPageInteractor().interact(NoParams())
                    .map { mainPageLoaded(it) }
                    .onErrorReturn { noInternetPage(it) }
            }
        } else {
            Single.just(LauncherPage(AppConstants.GEO_RESTRICT, null, null))
        }

        private fun mainPageLoaded(item: PageItem) =
            LauncherPage(
                page = AppConstants.LOAD_AND_SHOW_MAIN,
                args = null,
                analyticInfo = item.analyticType to item.analyticId
            )

        private fun noInternetPage(e: Throwable) =
            LauncherPage(page = AppConstants.NO_INTERNET_STUB, args = null, analyticInfo = null)
    }
}
