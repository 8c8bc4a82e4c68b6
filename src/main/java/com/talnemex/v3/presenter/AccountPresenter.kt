/*
 * Presents the account screen. On attach it observes account statuses through an offline-aware
 * wrapper and shows progress or the options. Most actions open a page by constant through
 * PageRouter; purchases go through the view's router instead. Sign-out runs a task that closes the
 * view when it completes.
 */
package com.talnemex.v3.presenter

import app.navigation.PageRouter
import com.talnemex.app.AppConstants
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.utils.AuthEventSender
import com.talnemex.v3.contract.AccountActions
import com.talnemex.v3.contract.AccountContract
import com.talnemex.v3.interactors.profile.SignOutInteractor
import com.talnemex.v3.interactors.subscriptions.AccountStatusesInteractor
import com.talnemex.v3.interactors.wrappers.OfflineAwareScreenInteractor
import com.talnemex.v3.items.ScreenStatus

open class AccountPresenter : MvpPresenter<AccountContract>(), AccountActions {
    private val signOutInteractor = SignOutInteractor()
    private val statusesInteractor = OfflineAwareScreenInteractor(AccountStatusesInteractor())

    override fun onViewAttached() {
        super.onViewAttached()
        // LOADING wins over content. An update that is not loading and has null content changes
        // nothing on screen.
        runWhenViewAttached(statusesInteractor.toTask { (status, content) ->
            when {
                status == ScreenStatus.LOADING -> view?.showProgress()
                content != null -> view?.showOptions(content)
            }
        })
    }

    override fun openPromoCode() {
        PageRouter.openPage(AppConstants.PROMO_CODE)
    }

    override fun openCards() {
        PageRouter.openPage(AppConstants.CARDS)
    }

    override fun openPurchases() {
        withView { router.showUserPurchases() }
    }

    override fun openManageAccount() {
        PageRouter.openPage(AppConstants.MANAGE_ACCOUNT)
    }

    override fun openSecurity() {
        PageRouter.openPage(AppConstants.SECURITY)
    }

    override fun onChangePasswordClick() {
        PageRouter.openPage(AppConstants.CHANGE_PASSWORD)
    }

    override fun openTerms() {
        // Only sends an auth cancel event; no page is opened from here.
        AuthEventSender.sendCancelEvent()
    }

    override fun signOut() {
        // closeView uses a null-safe call, so it does nothing if no view is present when sign-out
        // finishes.
        runWhenViewAttached(signOutInteractor.toTask { closeView() })
    }

    /**
     * Protected, so subclasses of this open presenter can close the view as well.
     */
    protected fun closeView() {
        view?.close()
    }
}
