/*
 * Hosts the reset-password step where the user enters a code sent to a phone or email. The
 * identifier and its username type both come from intent extras, and the presenter and the view
 * share them.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.StringIds
import com.talnemex.v3.items.UserAvailabilityItem
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.ResetPasswordConfirmByCodeScreenPresenter
import com.talnemex.v3.view.PhoneCodeView

class ResetPasswordConfirmByCodeScreenActivity : MvpActivity<ResetPasswordConfirmByCodeScreenPresenter, PhoneCodeView>() {
    /**
     * Read at first use, not at construction. The non-null assertion throws if the extras or the
     * "phone_or_email" key are missing.
     */
    private val phoneOrEmail by lazy { intent.extras?.getString("phone_or_email")!! }
    /**
     * The "username_type" extra must be present and must be a UserAvailabilityItem.Type, or the
     * assertion or the cast throws.
     */
    private val usernameType by lazy { intent.extras?.getSerializable("username_type")!! as UserAvailabilityItem.Type }

    override fun createPresenter() = ResetPasswordConfirmByCodeScreenPresenter(phoneOrEmail)

    /**
     * The layout is set first so the lookups resolve. The view also gets the identifier and type
     * for its own display and routing.
     */
    override fun createView() = with(this) {
        setContentView(LayoutIds.screen_reset_password_confirm_code)
        setTitle(StringIds.menuResetPassword)
        PhoneCodeView(
            findViewById(ResourceIds.til_code),
            findViewById(ResourceIds.tv_info),
            findViewById(ResourceIds.btn_resend),
            findViewById(ResourceIds.btn_next),
            RouterImpl(this),
            this,
            phoneOrEmail,
            usernameType)
    }
}
