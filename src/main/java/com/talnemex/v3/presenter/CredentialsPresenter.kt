/*
 * Presenter for a confirmation screen. It keeps the credentials and account type given at
 * construction and uses them for sign-in routing and for the reconfirm text.
 */
package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.utils.UserAvailabilityHelper
import com.talnemex.v3.items.UserAvailabilityItem
import com.talnemex.v3.view.SupportConfirmView

class CredentialsPresenter(
    private val phoneOrEmail: String,
    private val password: String,
    private val accountType: UserAvailabilityItem.Type
) : MvpPresenter<SupportConfirmView>() {

    fun navigateToRecovery() {
        view?.navigator?.showPasswordResetPage("")
    }

    fun signIn() {
        // Does nothing when no view or navigator is attached; otherwise the navigator itself is
        // handed to the helper as the routing target.
        view?.navigator?.run { UserAvailabilityHelper.route(phoneOrEmail, password, false, true, accountType, this) }
    }

    override fun onViewAttached() {
        super.onViewAttached()
        view?.setReconfirmText(UserAvailabilityHelper.isCallConfirmation(accountType))
    }
}
