package com.talnemex.v3.activity

import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.StringIds
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.ConfirmUserByCodeScreenPresenter

/** Confirms a new or unconfirmed account with the code sent to its phone or email. */
class ConfirmUserByCodeScreenActivity :
    MvpActivity<ConfirmUserByCodeScreenPresenter, ConfirmUserByCodeScreenView>() {

    /**
     * "phone_or_email" and "password" are required; the two flags are the router's has_email /
     * has_phone arguments, in the order the presenter takes them.
     */
    override fun createPresenter() = ConfirmUserByCodeScreenPresenter(
        intent.extras?.getString("phone_or_email")!!,
        intent.extras?.getString("password")!!,
        intent.extras?.getBoolean("has_email", false) ?: false,
        intent.extras?.getBoolean("has_phone", false) ?: false
    )

    override fun createView(): ConfirmUserByCodeScreenView {
        setContentView(LayoutIds.screen_reset_password_confirm_code)
        setTitle(StringIds.confirmUserTitle)
        return ConfirmUserByCodeScreenView(
            findViewById(ResourceIds.til_code),
            findViewById(ResourceIds.tv_info),
            findViewById(ResourceIds.btn_resend),
            findViewById(ResourceIds.btn_next),
            RouterImpl(this),
            this
        )
    }
}
