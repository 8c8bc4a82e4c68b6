/*
 * Drives the main menu screen. When the view attaches, each value from profileSource is stored in
 * profile, shown as the menu items and passed to clearPresentersPersistenceIfNeed. A route entry
 * opens its page, first going through the PIN child presenter when it needs a PIN. A profile entry
 * is handed to that validator together with profileInteractor and returns home once it finishes.
 * All navigation goes through the view's router, and every view call is null-safe, so nothing
 * happens while no view is attached.
 */
package com.talnemex.v3.presenter

import com.talnemex.analytics.AnalyticsTracker
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.interactors.profile.ProfileSwitcher
import com.talnemex.v3.contract.MainMenuPresenterApi
import com.talnemex.v3.contract.MainMenuView2
import com.talnemex.v3.items.MainMenuPresenter2
import ui.main.menu.model.ListItems
import ui.main.menu.model.ProfileHolder

class MainMenuPresenter : MvpPresenter<MainMenuView2>(), MainMenuPresenterApi {
    /**
     * Feeds the menu items observed in onViewAttached, and also receives the selection-mode calls
     * from stopProfileObserving and startProfileObserving.
     */
    private val profileSource = MainMenuPresenter2()
    private val profileInteractor = ProfileSwitcher()

    /**
     * The PIN validator child presenter is bound to the view's PIN validator, so PIN prompts
     * render through the same view.
     */
    private val pinCodeValidator = bindChild(PinCodeValidatorPresenter()) { getPinCodeValidator() }
    private var profile: ProfileHolder? = null

    /**
     * Exits the current screen before asking the router for the main resume screen; both steps are
     * skipped when no view is attached.
     */
    private fun navigateHome() {
        view?.exitIfPossible()
        view?.getRouter()?.showResumeMain()
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // Every emission replaces the cached profile and rebuilds the whole list, so the view
        // always shows the latest value.
        runWhenViewAttached(profileSource.toTask {
            profile = it
            view?.setItems(it)
            view?.clearPresentersPersistenceIfNeed(it)
        })
    }

    override fun stopProfileObserving() {
        profileSource.toggleProfileSelectionMode()
    }

    override fun onScreenShown() {
        AnalyticsTracker.trackNotAuthorized()
        view?.getRouter()?.showSignIn()
    }

    fun startProfileObserving() {
        profileSource.resetProfileSelection()
    }

    override fun onEditProfileClick() {
        pinCodeValidator.validatePinIfRequiredForSecurity { view?.getRouter()?.showCurrentProfile() }
    }

    /**
     * Only route items and profile items react to a click; any other ListItems type is ignored.
     */
    override fun onMenuItemClick(item: ListItems) {
        if (item is ListItems.MenuRouteItem) {
            // Protected routes are opened only after the PIN code is confirmed
            if (item.requiresPin) {
                pinCodeValidator.validatePinIfRequiredForSecurity { view?.getRouter()?.showPage(item.route); view?.exitIfPossible() }
            } else {
                view?.getRouter()?.showPage(item.route)
                view?.exitIfPossible()
            }
        } else if (item is ListItems.MenuProfileItem) {
            // navigateHome runs only from the validator's callback, so the menu stays open until
            // PIN handling for the chosen profile completes.
            pinCodeValidator.interactWithPinValidationIfNeeded(profileInteractor, item.profile) { navigateHome() }
        }
    }
}
