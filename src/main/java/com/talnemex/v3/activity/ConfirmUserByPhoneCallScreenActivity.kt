/*
 * Confirms a user by phone call. The presenter gets the phone and password extras plus the default
 * login from the auth config. ConfirmPhoneCallView gets the phone, call button, error and
 * completed views, a router and this activity.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.StringIds
import com.talnemex.utils.AuthConfigManager
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.ConfirmUserByPhoneCallScreenPresenter
import com.talnemex.v3.view.ConfirmPhoneCallView

class ConfirmUserByPhoneCallScreenActivity :
    MvpActivity<ConfirmUserByPhoneCallScreenPresenter, ConfirmPhoneCallView>() {
    /**
     * Both extras are required; the !! throws during presenter creation if the extras or either
     * value is missing.
     */
    override fun createPresenter() = ConfirmUserByPhoneCallScreenPresenter(
        intent.extras?.getString("phone")!!,
        intent.extras?.getString("password")!!,
        AuthConfigManager.authConfig.defaultLogin
    )

    override fun createView(): ConfirmPhoneCallView {
        setContentView(LayoutIds.confirmUserByPhoneCall)
        setTitle(StringIds.confirmUserTitle)

        return ConfirmPhoneCallView(
            findViewById(ResourceIds.phone),
            findViewById(ResourceIds.call_button),
            findViewById(ResourceIds.error),
            findViewById(ResourceIds.completed),
            RouterImpl(this),
            this
        )
    }

    override fun onBackPressed() {
        // Copies the view into a local so the null check smart-casts. With a view present, back
        // shows the call-confirm dialog instead of leaving.
        val view = view
        if (view == null)
            super.onBackPressed()
        else
            view.showCallConfirmDialog()
    }
}
