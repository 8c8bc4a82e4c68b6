/*
 * Hosts the reset-password step that is confirmed by a phone call. The number from the "phone"
 * extra goes to the presenter, and a PhoneCallView shows it next to a call button and an error
 * view.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.StringIds
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.ResetPasswordConfirmByPhoneCallScreenPresenter
import com.talnemex.v3.view.PhoneCallView

class ResetPasswordConfirmByPhoneCallScreenActivity :
        MvpActivity<ResetPasswordConfirmByPhoneCallScreenPresenter, PhoneCallView>() {


    /**
     * "phone" is required. Without extras or that key, the non-null assertion throws when
     * MvpLifecycle first builds the presenter.
     */
    override fun createPresenter() =
            ResetPasswordConfirmByPhoneCallScreenPresenter(intent.extras?.getString("phone")!!)

    override fun createView() = with(this) {
        // The layout is set before the lookups below, so that they resolve.
        setContentView(LayoutIds.screen_reset_password_confirm_phone)
        setTitle(StringIds.menuResetPassword)
        // Named arguments bind each view to its role. Router and activity both take this activity.
        PhoneCallView(
                phoneView = findViewById(ResourceIds.phone_no),
                callButton = findViewById(ResourceIds.call),
                errorView = findViewById(ResourceIds.call_error),
                router = RouterImpl(this@ResetPasswordConfirmByPhoneCallScreenActivity),
                activity = this@ResetPasswordConfirmByPhoneCallScreenActivity)
    }
}
