package com.talnemex.v3.presenter

import com.talnemex.analytics.AnalyticsTracker
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.interactors.profile.ProfileSwitcher
import com.talnemex.v3.items.MainMenuProfileSource
import app.core.presentation.menu.ListItems
import app.core.presentation.menu.MainMenuPresenterApi
import app.core.presentation.menu.MainMenuView
import app.core.presentation.menu.ProfileHolder

/**
 * Shows the current profile, switches profiles behind PIN checks and opens routes from menu items,
 * closing the menu after navigation.
 */
class MainMenuPresenter : MvpPresenter<MainMenuView>(), MainMenuPresenterApi {
    private val profileSource = MainMenuProfileSource()
    private val profileInteractor = ProfileSwitcher()

    /**
     * The PIN validator child presenter is bound to the view's pinCodeContract, so PIN prompts
     * render through the same view.
     */
    private val pinCodeValidator = bindChild(PinCodeValidatorPresenter()) { pinCodeContract }
    private var profile: ProfileHolder? = null

    private fun navigateHome() {
        view?.closeMenu()
        view?.router?.openHome()
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // Each emitted profile is kept in `profile` and pushed to the view, so a re-attached view
        // gets the latest one.
        runWhenViewAttached(profileSource.toTask {
            profile = it
            view?.showProfile(it)
            view?.showProfileName(it)
        })
    }

    override fun stopProfileObserving() {
        profileSource.toggleProfileSelectionMode()
    }

    override fun onScreenShown() {
        AnalyticsTracker.trackNotAuthorized()
        view?.router?.openMainScreen()
    }

    fun startProfileObserving() {
        profileSource.resetProfileSelection()
    }

    override fun onEditProfileClick() {
        pinCodeValidator.requestPin { view?.router?.openEditProfile() }
    }

    override fun onMenuItemClick(item: ListItems) {
        if (item is ListItems.MenuRouteItem) {
            // Protected routes are opened only after the PIN code is confirmed
            if (item.requiresPin) {
                // The protected route opens and the menu closes only inside the PIN callback, in
                // the same order as the unprotected branch.
                pinCodeValidator.requestPin { view?.router?.openRoute(item.route); view?.closeMenu() }
            } else {
                view?.router?.openRoute(item.route)
                view?.closeMenu()
            }
        } else if (item is ListItems.MenuProfileItem) {
            // A profile change goes through the PIN validator; navigateHome is passed as the
            // callback.
            pinCodeValidator.tryChangeSelectedProfile(profileInteractor, item.profile) { navigateHome() }
        }
    }
}
