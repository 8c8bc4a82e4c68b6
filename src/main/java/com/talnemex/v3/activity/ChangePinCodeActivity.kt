/*
 * PIN-change screen in MVP form. The presenter gets the "start_with_password" flag. The view gets
 * separate PIN and password layouts, the password field, error text, button and input description,
 * and a loading layout.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.StringIds
import com.talnemex.v3.contract.ChangePinCodeContract2
import com.talnemex.v3.presenter.ChangePinCodePresenter
import com.talnemex.v3.view.ChangePinCodeView

class ChangePinCodeActivity : MvpActivity<ChangePinCodePresenter, ChangePinCodeContract2>() {
    /**
     * A missing extra counts as false.
     */
    override fun createPresenter() =
        ChangePinCodePresenter(intentExtras.getBoolean("start_with_password", false))

    override fun createView(): ChangePinCodeContract2 {
        setContentView(LayoutIds.changePinCode)
        setTitle(StringIds.changePinCode)

        return ChangePinCodeView(
            findViewById(ResourceIds.pinLayout),
            findViewById(ResourceIds.passwordLayout),
            findViewById(ResourceIds.passwordError),
            findViewById(ResourceIds.password),
            findViewById(ResourceIds.passwordButton),
            this,
            findViewById(ResourceIds.loadingLayout),
            findViewById(ResourceIds.passwordInputDescription)
        )
    }

    override fun onBackPressed() {
        // The presenter handles back first; only a result of true keeps the activity open, and a
        // null presenter or false falls through to the default back behavior.
        if (presenter?.goBack() != true) {
            super.onBackPressed()
        }
    }
}
