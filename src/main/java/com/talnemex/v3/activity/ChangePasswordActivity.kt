/*
 * Password-change screen in MVP form. A ChangePasswordPresenter drives a ChangePasswordView built
 * from the old and new password fields, the change button, the loading indicator and the
 * password-changed view, with this activity passed last.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.v3.contract.ChangePasswordContract2
import com.talnemex.v3.presenter.ChangePasswordPresenter
import com.talnemex.v3.view.ChangePasswordView

class ChangePasswordActivity : MvpActivity<ChangePasswordPresenter, ChangePasswordContract2>() {
    override fun createPresenter() = ChangePasswordPresenter()

    override fun createView(): ChangePasswordContract2 {
        // The content view is set first so the lookups below find their views.
        setContentView(LayoutIds.changePassword)

        return ChangePasswordView(
            findViewById(ResourceIds.oldPassword),
            findViewById(ResourceIds.newPassword),
            findViewById(ResourceIds.changePassword),
            findViewById(ResourceIds.loading),
            findViewById(ResourceIds.passwordChanged),
            this
        )
    }
}
