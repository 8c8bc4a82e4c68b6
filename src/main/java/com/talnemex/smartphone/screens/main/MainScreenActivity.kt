/*
 * Hosts the main page container together with an online player, and links the two through one
 * player MVP lifecycle. onCreate builds the player view and presenter and sets the starting
 * content from a serialized "item" extra, or else from the intent action plus an "id" or
 * "episode_id" extra. It attaches the view and clears it again on destroy. Navigation comes in
 * through routeAction and showContentPage: content pages go to the player presenter, and other
 * pages go to the main presenter or the base class. Back, key and activity-result events are
 * passed to the player or the main view before the base handling, and drawer or sheet changes
 * resize the player or open and lock the drawer.
 */
package com.talnemex.smartphone.screens.main

import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.View
import androidx.core.content.ContextCompat
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.talnemex.activity.DrawerActivity
import com.talnemex.activity.MvpPageContainerActivity
import com.talnemex.api.AccessTokenStore
import com.talnemex.app.AppConstants
import com.talnemex.utils.ErrorReporter
import com.talnemex.features.player.related.RelatedContentContext
import com.talnemex.fragment.ToolbarProvider
import com.talnemex.mvp.LifecycleGate
import com.talnemex.mvp.MvpLifecycle
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.MenuIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.ColorResources
import com.talnemex.smartphone.screens.audioshowPlayer.AudioPlayerFragment
import com.talnemex.smartphone.screens.player.online.OnlinePlayerScreenPresenter
import com.talnemex.smartphone.screens.player.online.OnlinePlayerScreenView
import com.talnemex.utils.PageUtils
import com.talnemex.utils.StringUtils
import com.talnemex.v3.fragment.MainMenuFragment
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.utils.Validatable
import com.talnemex.widgets.MaterialSearchView
import com.talnemex.widgets.StatusBarStub
import java.io.Serializable

class MainScreenActivity : MvpPageContainerActivity<MainScreenPresenter, MainSearchView>(),
    LifecycleGate {

    /**
     * Player presenter and view for this activity; it is lateinit and assigned in onCreate, and
     * almost every callback below reads it.
     */
    private lateinit var playerMvp: MvpLifecycle<OnlinePlayerScreenPresenter, OnlinePlayerScreenView>

    /**
     * An "id" extra wins over everything else: SERIES_PAGE with id "42" gives series("42"), while
     * an unknown action with an id gives null even if "episode_id" is also set, because the first
     * branch has already matched. Only without "id" does "episode_id" with SERIES_PAGE give an
     * episode. Null data gives null.
     */
    private fun parseIdentity(action: String?, data: Bundle?): ContentIdentity? = when {
        data?.getString("id") != null -> data.getString("id")?.let {
            when (action) {
                AppConstants.CHANNEL_PAGE -> ContentIdentity.channel(it)
                AppConstants.MOVIE_PAGE -> ContentIdentity.movie(it)
                AppConstants.SERIES_PAGE -> ContentIdentity.series(it)
                AppConstants.EVENT_PAGE -> ContentIdentity.event(it)
                AppConstants.NEWS_PAGE -> ContentIdentity.news(it)
                AppConstants.AUDIOSHOW_PAGE -> ContentIdentity.audioshow(it)
                else -> null
            }
        }

        data?.getString("episode_id") != null && action == AppConstants.SERIES_PAGE ->
            ContentIdentity.episode(data.getString("episode_id")!!)

        else -> null
    }

    /**
     * True only for API levels 24 and 25.
     */
    private val isAndroidNougat: Boolean
        get() = Build.VERSION.SDK_INT in 24..25

    /**
     * Each attached AudioPlayerFragment reports its sheet changes here so they drive the drawer
     * state; with no player view, the orientation counts as portrait.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        (fragment as? AudioPlayerFragment)?.setOnSheetStateChanged { isSheetExpanded ->
            val isLandscapeOrientation = playerMvp.getView()?.isLandscape(resources.configuration) ?: false
            applyNavigationState(isLandscapeOrientation, isSheetExpanded)
        }
    }

    override fun createPresenter() = MainScreenPresenter()

    override fun createView(): MainSearchView {
        setContentView(LayoutIds.MAIN_SCREEN)
        return MainSearchView(this, RouterImpl(this))
    }

    /**
     * A minimized player is treated like landscape, so true always opens the drawer whatever the
     * sheet state. The same flag becomes the audio fragment's fullscreen mode. With no fragment,
     * the sheet counts as collapsed.
     */
    fun setMinimized(minimized: Boolean) {
        val fragment = findAudioPlayerFragment()
        val isSheetExpanded = fragment?.isSheetExpanded ?: false
        applyNavigationState(minimized, isSheetExpanded)
        fragment?.setFullscreenMode(minimized)
    }

    private fun loadAndShowMainPage() {
        runWithPresenter { launchMainPage() }
    }

    private fun loadAndShowPage(id: String?) {
        if (id != null) runWithPresenter { tryLaunchPageByIdOrSlug(id) }
    }

    private fun loadAndShowBlockPage(id: String?) {
        if (id != null) runWithPresenter { tryLaunchBlockPageById(id) }
    }

    private fun findAudioPlayerFragment() =
        supportFragmentManager.findFragmentById(ResourceIds.AUDIO_PLAYER) as? AudioPlayerFragment

    /**
     * True only when the fragment in BLOCKING_MENU is Validatable and valid; no fragment, or any
     * other type, gives false.
     */
    private fun hasBlockingMenu() =
        (supportFragmentManager.findFragmentById(ResourceIds.BLOCKING_MENU) as? Validatable)?.isValid
            ?: false

    override fun createDrawerToggle(drawer: DrawerLayout, toolbar: Toolbar): DrawerActivity.DrawerToggle =
        MainDrawerToggle(drawer, toolbar)

    /**
     * Links the search view to the toolbar and paints the status bar stub in the toolbar's color
     * so the two match.
     */
    override fun setupActionBarHome(toolbar: Toolbar) {
        super.setupActionBarHome(toolbar)
        findViewById<MaterialSearchView>(ResourceIds.searchView)?.attachToolbar(toolbar)
        findViewById<StatusBarStub?>(ResourceIds.STATUS_BAR_STUB)?.run {
            setBackgroundColor(getToolbarColor(toolbar))
        }
    }

    /**
     * Uses the default toolbar color when the background is not a ColorDrawable, including when it
     * is null.
     */
    private fun getToolbarColor(toolbar: Toolbar): Int =
        (toolbar.background as? ColorDrawable)?.color ?: ContextCompat.getColor(
            this, ColorResources.DEFAULT_TOOLBAR
        )

    /**
     * The gate is always open. On API 24–25, while the player is playing, it also asks to stay
     * visible behind other activities.
     */
    override fun isGateOpen(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
            isAndroidNougat
        ) {
            if (playerMvp.getPresenter()?.playerController?.isPlaying == true) {
                requestVisibleBehind(true)
            }
        }
        return true
    }

    /**
     * Sends the page title to the search widget's query; a null page or a page with no id clears
     * the query to "".
     */
    override fun applyPage(page: ToolbarProvider?) {
        super.applyPage(page)
        val title = if (StringUtils.isNotEmpty(page?.getPageId()) && page != null) page.getTitle() else null
        presenter?.searchWidget?.onQueryChanged(title ?: "")
    }

    /**
     * While content is hidden, each newly attached content fragment is removed in the same
     * transaction, so it never appears.
     */
    override fun onContentFragmentAttached(fragment: Fragment, transaction: FragmentTransaction) {
        if (!isContentVisible) {
            transaction.remove(fragment)
        }
    }

    /**
     * The main view gets the result first; the player view sees it only if the main view did not
     * handle it, and the base class only if neither did.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var isHandled = view?.handleActivityResult(requestCode, resultCode, data) ?: false
        isHandled =
            isHandled || (playerMvp.getView()?.onActivityResult(requestCode, resultCode, data) ?: false)
        if (!isHandled) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Order matters: the player presenter can consume back first, then an active search swallows
     * it, then a valid blocking menu; only when none apply does the default back run. Nothing
     * happens while finishing or changing configuration.
     */
    override fun onBackPressed() {
        if (isFinishing || isChangingConfigurations) {
            return
        }
        if (playerMvp.getPresenter()?.handleBackPressed() == true) {
            return
        }
        if (presenter?.isSearchActive() == true) {
            return
        }
        if (hasBlockingMenu()) {
            return
        }

        super.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Passes the new configuration on to the player view.
        playerMvp.getView()?.updateConfiguration(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            // WebView support is checked once here and handed to the player view.
            val isWebViewSupported =
                packageManager.hasSystemFeature(PackageManager.FEATURE_WEBVIEW)
            val router = RouterImpl(this)
            val view = OnlinePlayerScreenView(
                this,
                router,
                isWebViewSupported,
                AccessTokenStore.isAuthEnabled(),
                supportFragmentManager
            )
            // The lambda builds the presenter from the launch intent: a serialized "item" extra
            // wins, and otherwise the action and extras are parsed.
            val mvp = MvpLifecycle.withActivityLifecycle<OnlinePlayerScreenPresenter, OnlinePlayerScreenView>(
                this,
                "presenterKey"
            ) {
                val itemFromIntent =
                    intent?.extras?.getSerializable("item") as? ContentIdentity
                val item = itemFromIntent
                    ?: intent?.let { parseIdentity(it.action, it.extras) }
                OnlinePlayerScreenPresenter(item, true)
            }
            // Detaches the player view on destroy, then unregisters itself so the cleanup runs
            // only once.
            lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        mvp.clearView()
                        lifecycle.removeObserver(this)
                    }
                }
            })
            mvp.setView(view)
            playerMvp = mvp
            if (savedInstanceState == null) {
                // Handle the launch intent only on first creation
                handleIntent(intent)
            }
        } catch (e: Resources.NotFoundException) {
            // A missing resource during creation is reported instead of being thrown.
            ErrorReporter.reportError(this, e)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(MenuIds.MAIN_MENU, menu)
        // Hands the search menu item to the search widget; returning true keeps the menu shown.
        view?.searchWidget?.setMenuItem(menu.findItem(ResourceIds.SEARCH_MENU_ITEM))
        return true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The player view gets the key first; base handling runs only if the player view returns
        // false or is absent.
        return playerMvp.getView()?.onKeyDown(keyCode, event) == true || super.onKeyDown(keyCode, event)
    }

    override fun showContentPage(page: String, args: Bundle) {
        // Before switching pages, an existing content player is closed unless it is minimized; a
        // minimized player is left open.
        if (hasContentFragment()) playerMvp.withPresenter { if (!it.isMinimized()) it.close() }
        when (page) {
            AppConstants.MAIN_PAGE -> loadAndShowMainPage()
            AppConstants.PAGE_BY_ID -> loadAndShowPage(args.getString("id"))
            AppConstants.BLOCK_PAGE -> loadAndShowBlockPage(args.getString("id"))
            // Back to the main screen: the default page where no page is shown.
            AppConstants.RESUME_MAIN -> showDefaultPage()
            else -> super.showContentPage(page, args)
        }
    }

    /**
     * Closes the search UI first, and the "clean" flag also closes the player. Content pages and
     * CONTENT_ALT_PAGE reset to the default page and load the item into the player; every other
     * page goes to the base router.
     */
    override fun routeAction(page: String, args: Bundle) {
        findViewById<MaterialSearchView>(ResourceIds.searchView)?.closeSearch()
        if (args.getBoolean("clean")) {
            playerMvp.withPresenter { it.close() }
        }
        if (PageUtils.isContentPage(page) || page == AppConstants.CONTENT_ALT_PAGE) {
            showDefaultPage()

            // The item comes from a serialized "item" argument, or else from parseIdentity with
            // the page name as the action; if neither gives one, nothing is loaded.
            val item = (args.getSerializable("item") as? ContentIdentity)
                ?: parseIdentity(page, args)
            val relatedContext = (args.getSerializable("related_content_context") as? RelatedContentContext)
                ?: RelatedContentContext.Empty
            item?.let {
                playerMvp.withPresenter {
                    // Force start is set by the "force_start" flag or by the page being
                    // FORCE_START_PAGE or CONTENT_ALT_PAGE; "minimized" and "back_to_parent" are
                    // passed through unchanged.
                    it.loadContent(
                        item,
                        relatedContext,
                        args.getBoolean("minimized"),
                        args.getBoolean("force_start") || page == AppConstants.FORCE_START_PAGE || page == AppConstants.CONTENT_ALT_PAGE,
                        args.getBoolean("back_to_parent")
                    )
                }
            }
        } else {
            super.routeAction(page, args)
        }
        // Runs after either branch, so opening the search page also drops any pending player
        // content.
        if (page == AppConstants.SEARCH_PAGE) {
            playerMvp.withPresenter { it.clearPendingContent() }
        }
    }

    /**
     * Landscape or an expanded sheet opens the drawer; portrait with a collapsed sheet locks it
     * closed.
     */
    private fun applyNavigationState(isLandscape: Boolean, isSheetExpanded: Boolean) {
        if (isLandscape || isSheetExpanded) {
            openDrawer()
        } else {
            lockDrawerClosed()
        }
    }

    /**
     * Drawer toggle that keeps the player sized to the drawer's position.
     */
    private inner class MainDrawerToggle(drawerLayout: DrawerLayout, toolbar: Toolbar) :
        DrawerActivity.DrawerToggle(this@MainScreenActivity, drawerLayout, toolbar) {

        override fun onDrawerOpened(drawerView: View) {
            super.onDrawerOpened(drawerView)
            // A fully open drawer is reported as offset 1 with the drawer's left edge and width;
            // the main menu is refreshed on each open.
            playerMvp.getView()?.updatePlayerSize(1f, drawerView.left, drawerView.width)
            (supportFragmentManager.findFragmentById(ResourceIds.MAIN_MENU) as? MainMenuFragment)
                ?.refreshMenu()
        }

        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            super.onDrawerSlide(drawerView, slideOffset)
            // Each slide step resizes the player with the current offset, from 0 when closed to 1
            // when open.
            playerMvp.getView()?.updatePlayerSize(slideOffset, drawerView.left, drawerView.width)
        }
    }
}
