/*
 * Hosts the final reset-password step, where a new password is entered. The presenter receives the
 * phone and code carried over from earlier steps. Back presses ask the view for a confirmation
 * dialog.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.StringIds
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.ResetPasswordEnterNewScreenPresenter
import com.talnemex.v3.view.ResetPasswordEnterNewScreenView

class ResetPasswordEnterNewScreenActivity : MvpActivity<ResetPasswordEnterNewScreenPresenter, ResetPasswordEnterNewScreenView>() {
    /**
     * "phone" is asserted non-null, while "code" is passed on even when it is absent, as null.
     */
    override fun createPresenter() =
            ResetPasswordEnterNewScreenPresenter(
                    intent.extras?.getString("phone")!!,
                    intent.extras?.getString("code"))

    override fun createView() = with(this) {
        setContentView(LayoutIds.screen_reset_password_new)
        setTitle(StringIds.menuResetPassword)
        ResetPasswordEnterNewScreenView(
                passwordView = findViewById(ResourceIds.til_password_new),
                doneButton = findViewById(ResourceIds.btn_done),
                router = RouterImpl(this),
                activity = this)
    }

    override fun onBackPressed() {
        // The default back action runs only when there is no view or showConfirmDialog yields
        // null.
        view?.showConfirmDialog() ?: super.onBackPressed()
    }
}
