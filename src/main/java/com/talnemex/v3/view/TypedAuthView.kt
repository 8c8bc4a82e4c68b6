/*
 * AuthView for a login type fixed at construction. It seeds the login and password hints from that
 * type and drives a resend countdown whose end is reported to the presenter. Page selection goes
 * to the chosen page instead of the main screen.
 */
package com.talnemex.v3.view

import androidx.databinding.ObservableField
import com.talnemex.smartphone.R
import com.talnemex.utils.UserAvailabilityHelper
import com.talnemex.v3.contract.TypedAuthPresenterContract
import com.talnemex.v3.contract.TypedAuthViewContract
import com.talnemex.v3.items.AuthConfigItem
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.navigation.Router
import app.android.countdown.CountdownCommand

class TypedAuthView(
        viewContext: ViewContext,
        router: Router,
        private val loginType: AuthConfigItem.AuthType
) : AuthView<TypedAuthPresenterContract>(viewContext, router),
        TypedAuthViewContract {
    override val helper = IndexStatePresenter(viewContext)
    val loginHint = ObservableField<String>()
    val resendEnabled = resources.getBoolean(R.bool.resend_sms_enabled)

    /**
     * Runs after the base class has set up passwordHint; a later onAuthTypeChanged call replaces
     * the hint seeded here.
     */
    init {
        passwordHint.set(UserAvailabilityHelper.getPasswordHint(loginType))
        loginHint.set(UserAvailabilityHelper.getAuthTypeHint(loginType))
    }

    val countdown = object : CountdownCommand() {
        override fun onFinish() {
            presenter?.onCountdownFinished()
        }
    }

    override fun onPageSelected(page: PageItem) {
        router.showPage(page)
    }

    override fun startCountdown() = countdown.start()

    override fun stopCountdown() = countdown.stop()

}
