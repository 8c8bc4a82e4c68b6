/*
 * Builds the main menu as a stream of ProfileHolder values. execute combines offline state, pages
 * and profiles, the dev-menu flag, the last page id, IoT pages and a local profile-selection flag,
 * and buildState turns each combination into a header plus primary and secondary item lists.
 * toggleProfileSelectionMode and resetProfileSelection change the mutable flag and then signal
 * modeSubject, so the combined stream reads the flag again and rebuilds. Fixed menu items are
 * created once, when the object is constructed, from app resources.
 */
package com.talnemex.v3.items

import com.talnemex.api.AccessTokenStore
import com.talnemex.app.AppConstants
import com.talnemex.app.TvApplication
import com.talnemex.features.iot.IotManager
import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.mvp.usecase.ObservableUseCase
import com.talnemex.smartphone.DrawableRes
import com.talnemex.smartphone.ItemIcons
import com.talnemex.smartphone.StringIds
import com.talnemex.utils.OfflineModeManager
import com.talnemex.v3.entities.DevMenuManager
import com.talnemex.v3.entities.PageIdStore
import com.talnemex.v3.interactors.pages.ApiDefinedPagesInteractor
import com.talnemex.v3.interactors.profile.ProfilesOnUserChange
import ui.main.menu.model.ListItems
import ui.main.menu.model.ProfileHolder
import rx.Observable
import rx.subjects.PublishSubject

class MainMenuPresenter2 : ObservableUseCase<ProfileHolder, RxUseCases> {
    /**
     * Property initializers run top to bottom, so this must stay above the item fields that read
     * it through createItem.
     */
    private val resources = TvApplication.AppContextWrapper.get().resources

    /**
     * An optional item is null when its boolean resource is false, and listOfNotNull below drops
     * it.
     */
    private val aboutItem =
        createOptionalItem(AppConstants.ABOUT, DrawableRes.ic_about, StringIds.about, ItemIcons.about_enabled)
    private val setupItem =
        createOptionalItem(AppConstants.SETUP, DrawableRes.ic_setup, StringIds.setup, ItemIcons.setup_enabled)
    private val downloadsItem =
        createOptionalItem(AppConstants.DOWNLOADS, DrawableRes.ic_downloads, StringIds.downloads, ItemIcons.downloads_enabled)
    private val accountItem = createItem(AppConstants.ACCOUNT, DrawableRes.ic_account, StringIds.account, true)
    private val userProfilesItem =
        createItem(AppConstants.USER_PROFILES, DrawableRes.ic_profiles, StringIds.user_profiles, true)
    private val devMenuItem = createItem(AppConstants.DEV_MENU, DrawableRes.ic_setup, StringIds.dev_menu)

    /**
     * Used as the secondary list only when offline and not in profile selection mode; downloads
     * and setup appear in both lists.
     */
    private val primaryItems =
        listOfNotNull(downloadsItem, setupItem, aboutItem)
    private val secondaryItems =
        listOfNotNull(
            downloadsItem,
            setupItem,
            createOptionalItem(
                AppConstants.FAQ,
                DrawableRes.ic_faq,
                StringIds.faq,
                ItemIcons.faq_enabled
            ),
            createOptionalItem(
                AppConstants.FEEDBACK,
                DrawableRes.ic_feedback,
                StringIds.feedback,
                ItemIcons.feedback_enabled
            ),
            aboutItem
        )

    /**
     * A plain var, read directly by getOnlinePrimaryPages2 and buildState, and through the map in
     * execute.
     */
    private var profileSelectionMode = false

    private val profilesInteractor = ProfilesOnUserChange()
    private val pagesInteractor = ApiDefinedPagesInteractor()

    /**
     * Carries no data; each emission only makes execute re-read profileSelectionMode.
     */
    private val modeSubject = PublishSubject.create<Unit>()

    // The item is created only when the given boolean resource is set
    private fun createOptionalItem(id: String, icon: Int, name: Int, iconName: Int?, highlighted: Boolean = false) =
        iconName?.takeIf { resources.getBoolean(it) }
            ?.let { createItem(id, icon, name, highlighted) }

    /**
     * The route is the localized text of the name string resource, and the item is created
     * unselected.
     */
    private fun createItem(id: String, icon: Int, name: Int, highlighted: Boolean = false): ListItems.MenuRouteItem {
        val route = resources.getString(name)
        val pageItem = PageItem.builtIn(id, id, id, route, icon)
        return ListItems.MenuRouteItem(pageItem, false, highlighted)
    }

    private fun getOnlinePrimaryPages2(
        pages: List<PageItem>,
        profiles: List<ProfileItem>,
        currentProfile: ProfileItem?,
        lastPageId: String,
        isDevMenuEnabled: Boolean
    ): List<ListItems> {
        // Profile mode lists every non-current profile, then the user-profiles entry only for a
        // current profile that isn't kid-restricted. For example, profiles A (current), B and C
        // give B, C and user profiles.
        return if (profileSelectionMode) {
            profiles
                .filter { !it.isCurrent }
                .map { ListItems.MenuProfileItem(it) }
                .plus(
                    listOfNotNull(
                        userProfilesItem.takeIf { currentProfile != null && !currentProfile.isRestrictedAsKid() }
                    )
                )
        } else {

            // distinct drops equal pages, such as the same page arriving from both API and IoT
            // lists. External web pages are left for the secondary list, the page whose id equals
            // lastPageId is flagged, and the dev menu entry goes last when enabled.
            pages
                .distinct()
                .filter { !it.isExternalWeb() }
                .map { ListItems.MenuRouteItem(it, it.id == lastPageId) }
                .plus(listOfNotNull(devMenuItem.takeIf { isDevMenuEnabled }))
        }
    }

    /**
     * External web pages come first, followed by the fixed secondary items.
     */
    private fun getOnlineSecondaryPages2(pages: List<PageItem>) = pages
        .filter { it.isExternalWeb() }
        .map { ListItems.MenuRouteItem(it) }
        .plus(secondaryItems)

    private fun PageItem.isExternalWeb() = this is PageItem.Web && isExternal

    /**
     * Offline emits one Offline value. Online pairs every profiles emission with only the first
     * pages emission, so later page changes are not seen here.
     */
    private fun observePagesAndProfiles(requester: RxUseCases, isOffline: Boolean) =
        if (isOffline) Observable.just(PagesAndProfilesInfo.Offline)
        else Observable.combineLatest(
            profilesInteractor.execute(requester),
            pagesInteractor.execute(requester).first()
        ) { profiles, pages -> toPagesAndProfiles(profiles, pages) }

    private fun toPagesAndProfiles(
        profiles: List<ProfileItem>,
        pages: List<PageItem>
    ) = PagesAndProfilesInfo.Online(pages, profiles)

    private fun buildState(
        pagesAndProfilesInfo: PagesAndProfilesInfo,
        isDevMenuEnabled: Boolean,
        lastPageId: String,
        iotPages: List<PageItem>,
        inProfileSelectionMode: Boolean

    ) = pagesAndProfilesInfo.let { info ->

        val currentProfile = (info as? PagesAndProfilesInfo.Online)?.profiles?.find { it.isCurrent }
        val header = MenuHeader(
            currentProfile = currentProfile,
            isAuthorized = AccessTokenStore.hasAccessToken(),
            isAuthRequired = AccessTokenStore.needsLogin(),
            profilesShown = inProfileSelectionMode,
            offline = info == PagesAndProfilesInfo.Offline
        )

        // IoT pages are appended to the API pages before distinct and filtering run.
        val primaryPages = when (info) {
            is PagesAndProfilesInfo.Online -> getOnlinePrimaryPages2(
                info.pages + iotPages,
                info.profiles,
                currentProfile,
                lastPageId,
                isDevMenuEnabled
            )
            // Offline shows no primary pages.
            PagesAndProfilesInfo.Offline -> emptyList()
        }

        // The selection-mode check comes first, so in that mode the secondary list holds only the
        // account item (or nothing), even when offline.
        val secondaryPages = when {
            profileSelectionMode -> listOfNotNull(accountItem.takeIf { currentProfile != null && !currentProfile.isRestrictedAsKid() })
            info is PagesAndProfilesInfo.Online -> getOnlineSecondaryPages2(info.pages)
            else -> primaryItems
        }

        ProfileHolder(
            primaryItems = primaryPages,
            secondaryItems = secondaryPages,
            header = header,
            profileSelectionMode = inProfileSelectionMode
        )
    }

    /**
     * Clears selection mode when no access token exists at the time of the call.
     */
    override fun execute(requester: RxUseCases): Observable<ProfileHolder> {
        if (!AccessTokenStore.hasAccessToken()) profileSelectionMode = false

        val isDevMenuEnabled = DevMenuManager.observeEnabled()
        val iotPages = IotManager.observeIotPages()
        val lastPageId = PageIdStore.observeLastPageId()
        val inProfileSelectionMode = modeSubject
            .startWith(Unit)
            .map { profileSelectionMode }
            .distinctUntilChanged()
        // distinctUntilChanged skips repeated equal offline states. concatMap subscribes to each
        // inner stream in turn.
        val pagesAndProfiles = OfflineModeManager
            .observeOfflineState()
            .distinctUntilChanged()
            .concatMap { isOffline ->
                observePagesAndProfiles(
                    requester,
                    isOffline
                )
            }

        // Emits nothing until all five sources have emitted once; after that, any new value
        // rebuilds the whole state.
        return Observable.combineLatest(
            pagesAndProfiles,
            isDevMenuEnabled,
            lastPageId,
            iotPages,
            inProfileSelectionMode,
            this::buildState
        )
    }

    /**
     * Sets the flag before emitting so the mapped stream reads the new value.
     */
    fun resetProfileSelection() {
        profileSelectionMode = false
        modeSubject.onNext(Unit)
    }

    /**
     * Flips the flag, then emits so the menu switches between pages and profiles.
     */
    fun toggleProfileSelectionMode() {
        profileSelectionMode = !profileSelectionMode
        modeSubject.onNext(Unit)
    }

    /**
     * Offline is a singleton, so buildState can test it with ==.
     */
    private sealed class PagesAndProfilesInfo {
        object Offline : PagesAndProfilesInfo()
        data class Online(val pages: List<PageItem>, val profiles: List<ProfileItem>) :
            PagesAndProfilesInfo()
    }
}
