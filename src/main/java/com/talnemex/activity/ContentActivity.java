/*
 * Routes page requests, an action string plus extras, to a single fragment in the content
 * container and keeps toolbar and visibility in step with it. Intents reach onPageShow, which
 * supplies a default action and empty extras, then routeAction either broadcasts a default-page
 * request or has PageRouter build a fragment that replaces the current one. While paused,
 * onNewIntent parks the intent and onResume replays it. The paused, contentVisible and
 * lastOrientation fields are shared by these paths, and subclasses hook in through
 * onContentFragmentAttached and onContentPageShown.
 */
package com.talnemex.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.navigation.PageRouter;

import com.talnemex.app.AppConstants;
import com.talnemex.cache.ApiDefinedPagesCache;
import com.talnemex.fragment.ToolbarProvider;
import com.talnemex.mvp.LifecycleGate;
import com.talnemex.smartphone.ResourceIds;
import com.talnemex.utils.BundleUtils;
import com.talnemex.utils.DebugLog;
import com.talnemex.utils.PageIdResolver;
import com.talnemex.utils.TvLocalBroadcastManager;
import com.talnemex.v3.entities.PageIdStore;

public class ContentActivity extends DrawerActivity implements PageRouter.PageListener {
    /**
     * Last value passed to setContentPageVisible; compared with the fragment's own isVisible() to
     * decide whether a show or hide step is needed.
     */
    private boolean contentVisible = true;

    /**
     * True between onPause and onResume; while set, showContentPage commits nothing and onPageShow
     * routes only if the lifecycle gate is open.
     */
    private boolean paused;
    /**
     * Only the latest intent received while paused is kept; an earlier one is overwritten.
     */
    private Intent pendingIntent;
    /**
     * Recorded when showContentPage commits a page or the content fragment is reattached;
     * recreateContentPageIfNeeded2 does nothing while it matches.
     */
    private int lastOrientation;

    private boolean isGateOpen() {
        return this instanceof LifecycleGate && ((LifecycleGate) this).isGateOpen();
    }

    @Override
    public void navigateUp() {
        // Does nothing while finishing or while the configuration is changing. When popBackStackImmediate()
        // returns true, the content page is shown again instead of calling the drawer's
        // navigateUp.
        if (!isFinishing() && !isChangingConfigurations()) {
            if (getSupportFragmentManager().popBackStackImmediate()) {
                setContentPageVisible(true);
            } else {
                super.navigateUp();
            }
        }
    }

    @Override
    public final void onPageShow(String action, Bundle extras) {
        // Requests made while paused with the gate closed are dropped, not queued; only
        // onNewIntent keeps one for onResume. A null action becomes ACTION_DEFAULT_PAGE, which
        // routeAction sends to showDefaultPage.
        if (!isPaused() || isGateOpen()) {
            action = action != null ? action : AppConstants.ACTION_DEFAULT_PAGE;
            extras = extras != null ? extras : new Bundle();
            routeAction(action, extras);
        }
    }

    protected void handleIntent(Intent intent) {
        onPageShow(intent.getAction(), intent.getExtras());
    }

    protected boolean hasContentFragment() {
        return getSupportFragmentManager().findFragmentById(ResourceIds.contentContainer) != null;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isContentVisible() {
        return contentVisible;
    }

    /**
     * Fullscreen fragments change nothing. Otherwise the drawer indicator is enabled unless the
     * fragment forces its toolbar while the back stack has entries: forceToolbar with 2 entries
     * gives false, with 0 gives true. An empty title keeps the current one.
     */
    public void applyPage(ToolbarProvider fragment) {
        if (!fragment.isFullscreen()) {
            PageIdStore.INSTANCE.setLastPageId(fragment.getPageId());
            setToolbar(fragment.getToolbar());

            int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
            setDrawerIndicatorEnabled(!fragment.isForceToolbar() || backStackCount == 0);

            String title = fragment.getTitle();
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        recreateContentPageIfNeeded2();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DebugLog.e(this, "onNewIntent: ", intent.getAction());

        if (isPaused()) {
            pendingIntent = intent;
        } else {
            handleIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        // Cleared before super.onResume so code reached from it already sees the activity as
        // running.
        paused = false;
        super.onResume();
        if (pendingIntent != null) {
            // Replayed through onPageShow directly, so an override of handleIntent is not applied
            // to a parked intent; clearing afterwards delivers it once.
            onPageShow(pendingIntent.getAction(), pendingIntent.getExtras());
            pendingIntent = null;
        }
    }

    /**
     * Detaches and reattaches the content fragment so its view is rebuilt for a new orientation.
     * With an empty container it returns without updating lastOrientation, so a later change is
     * still compared with the old value.
     */
    protected void recreateContentPageIfNeeded2() {
        int currentOrientaion = getResources().getConfiguration().orientation;
        if (currentOrientaion == lastOrientation) {
            return;
        }

        Fragment oldFragment = getSupportFragmentManager().findFragmentById(ResourceIds.contentContainer);
        if (oldFragment == null) {
            return;
        }
        DebugLog.e(this, "recreateContentPageIfNeeded() - detach and attach old fragment ", oldFragment);
        // Two separate commits: first detach, then attach with any additions from onContentFragmentAttached.
        getSupportFragmentManager().beginTransaction().detach(oldFragment).commitNowAllowingStateLoss();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().attach(oldFragment);
        onContentFragmentAttached(oldFragment, transaction);
        transaction.commitNowAllowingStateLoss();

        lastOrientation = currentOrientaion;
    }

    /**
     * No-op while finishing or with an empty container. Example: hiding a visible fragment adds
     * hide, collapses the search view, commits, and sets contentVisible to false.
     */
    public void setContentPageVisible(boolean isVisible) {
        if (isFinishing()) {
            return;
        }
        Fragment oldFragment = getSupportFragmentManager().findFragmentById(ResourceIds.contentContainer);
        if ((oldFragment != null) && (!isFinishing())) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            // A show or hide step is added only when isVisible() or the stored flag differs from
            // isVisible. The commit and the contentVisible update happen either way.
            if ((isVisible != oldFragment.isVisible()) || (isVisible != contentVisible)) {
                if (isVisible) {
                    DebugLog.e(this, "setContentPageVisible - show old fragment ", oldFragment);
                    transaction = transaction.show(oldFragment);
                } else {
                    DebugLog.e(this, "setContentPageVisible - hide old fragment ", oldFragment);
                    transaction = transaction.hide(oldFragment);
                    collapseSearchView();
                }
            }

            transaction.commitNowAllowingStateLoss();
            contentVisible = isVisible;
        }
    }

    /**
     * The fragment and page id are built before the pause check, so both are discarded when the
     * factory returns null or the activity is paused.
     */
    protected void showContentPage(String action, Bundle extras) {
        DebugLog.e(this, "showContentPage ", action);
        Fragment fragment = PageRouter.INSTANCE.createFragment(action, extras);
        String pageId = PageIdResolver.INSTANCE.resolvePageId(action, extras);

        if ((fragment != null) && !isPaused()) {
            Fragment oldFragment = getSupportFragmentManager().findFragmentById(ResourceIds.contentContainer);

            // A fragment with the same tag and equal arguments is already shown, so no transaction
            // is made; the same id with different extras still replaces it.
            if ((oldFragment == null) || !TextUtils.equals(oldFragment.getTag(), pageId) || !BundleUtils.bundlesEqual(oldFragment.getArguments(), extras)) {
                collapseSearchView();
                FragmentManager fm = getSupportFragmentManager();

                boolean isMainPage = TextUtils.equals(pageId, ApiDefinedPagesCache.INSTANCE.getCachedMainPageId());

                // For the main page with content present, popBackStack("main_stack", 1) runs first. If a
                // fragment tagged with the main page id is then found and extras lack "clean", no
                // new fragment is committed.
                if (isMainPage && (oldFragment != null)) {
                    DebugLog.e(this, "pop back stack, main ", action);
                    // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the "main_stack"
                    // entry itself is popped along with any above it.
                    fm.popBackStack("main_stack", 1);
                }

                // extras is non-null when reached through onPageShow; "clean" set to true forces a
                // new main page fragment.
                if (!isMainPage || (fm.findFragmentByTag(pageId) == null) || extras.getBoolean("clean")) {
                    FragmentTransaction transaction = fm.beginTransaction().replace(ResourceIds.contentContainer,
                            fragment, pageId);

                    onContentFragmentAttached(fragment, transaction);
                    // Only non-main pages that replace existing content get addToBackStack("main_stack"). The
                    // first page and the main page do not.
                    if ((oldFragment != null) && !isMainPage) {
                        DebugLog.e(this, "replace & add to back stack transaction ", action);
                        transaction.addToBackStack("main_stack");
                    }
                    DebugLog.e(this, "commit transaction ", action);
                    transaction.commit();

                    lastOrientation = getResources().getConfiguration().orientation;

                    onContentPageShown();
                }
            }
        }
    }

    protected void showDefaultPage() {
        if (!hasContentFragment()) {
            TvLocalBroadcastManager.get().sendBroadcast(new Intent(AppConstants.ACTION_SHOW_DEFAULT_PAGE));
        }
    }

    protected void routeAction(String action, Bundle extras) {
        // These four actions, the platform MAIN action among them, lead to the default page; any
        // other action is built as a content page.
        if (AppConstants.ACTION_DEFAULT_PAGE.equals(action)
                || "android.intent.action.MAIN".equals(action)
                || AppConstants.ACTION_MAIN_PAGE.equals(action)
                || AppConstants.ACTION_HOME_PAGE.equals(action)) {
            showDefaultPage();
        } else {
            showContentPage(action, extras);
        }
    }

    protected void onContentPageShown() {
    }

    /**
     * Empty hook that gets the open transaction before commit, so subclass additions land in the
     * same commit, for new pages and reattached ones alike.
     */
    protected void onContentFragmentAttached(Fragment fragment, FragmentTransaction transaction) {
    }
}
