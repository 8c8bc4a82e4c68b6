/*
 * Binds the account screen: it wires each option row to a presenter action, switches between a
 * progress indicator and the option rows, and closes the hosting activity. Clicks go through the
 * nullable presenter, so a tap made before a presenter is attached does nothing. The presenter
 * side controls the display by calling showProgress while loading and showOptions once it knows
 * which options apply.
 */
package com.talnemex.v3.view

import android.app.Activity
import android.view.View
import android.widget.TextView
import app.android.core.finishSafely
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.v3.contract.AccountActions
import com.talnemex.v3.contract.AccountContract
import com.talnemex.v3.contract.AccountOptions
import com.talnemex.v3.navigation.Router

class AccountView(
        private val activity: Activity,
        private val progressView: View,
        private val subscriptionsView: View,
        private val cardsView: View,
        private val manageAccountView: View,
        private val changePasswordView: View,
        private val securityView: View,
        private val promoCodeView: View,
        private val purchasesView: TextView,
        override val router: Router,
        private val signOutView: View
) : MvpView<AccountActions>(), AccountContract {

    init {
        // Subscriptions open directly through the router instead of the presenter, so this row
        // works even when no presenter is attached.
        subscriptionsView.setOnClickListener { router.showSubscriptions() }
        cardsView.setOnClickListener { presenter?.openCards() }
        manageAccountView.setOnClickListener { presenter?.openManageAccount() }
        changePasswordView.setOnClickListener { presenter?.onChangePasswordClick() }
        securityView.setOnClickListener { presenter?.openSecurity() }
        promoCodeView.setOnClickListener { presenter?.openPromoCode() }
        signOutView.setOnClickListener { presenter?.signOut() }
        purchasesView.setOnClickListener { presenter?.openPurchases() }
    }

    /**
     * Hides every option row while loading; the sign-out row is set to INVISIBLE instead of going
     * through setVisible, so it keeps its place in the layout.
     */
    override fun showProgress() {
        progressView.setVisible(true)
        subscriptionsView.setVisible(false)
        cardsView.setVisible(false)
        manageAccountView.setVisible(false)
        changePasswordView.setVisible(false)
        promoCodeView.setVisible(false)
        securityView.setVisible(false)
        purchasesView.setVisible(false)
        signOutView.visibility = View.INVISIBLE
    }

    override fun showOptions(options: AccountOptions) {
        // Change password is always shown once options arrive, while every other row follows its
        // own flag in options.
        progressView.setVisible(false)
        changePasswordView.setVisible(true)

        subscriptionsView.setVisible(options.subscriptionsAvailable)
        promoCodeView.setVisible(options.promocodeAvailable)

        cardsView.setVisible(options.myCardsAvailable)
        manageAccountView.setVisible(options.manageAccountAvailable)

        purchasesView.setVisible(options.purchasesAvailable)
        securityView.setVisible(options.securityAvailable)
        manageAccountView.setVisible(options.manageAccountAvailable)

        signOutView.setVisible(options.signOutAvailable)
    }

    override fun close() {
        activity.finishSafely()
    }
}
