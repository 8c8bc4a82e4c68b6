/*
 * Sign-in screen built on BindingMvpActivity. It supplies the default sign-in layout, a
 * PhoneAuthView as the bound view, and a SignInPresenter.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.LayoutIds
import com.talnemex.v3.contract.SignInContract
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.SignInPresenter
import com.talnemex.v3.view.ViewContext
import com.talnemex.v3.view.PhoneAuthView

class SignInDefaultActivity : BindingMvpActivity<SignInPresenter, SignInContract>() {

    override fun getLayoutId() = LayoutIds.defaultSignInView

    override fun createContentView(viewContext: ViewContext) = PhoneAuthView(viewContext, RouterImpl(this))

    override fun createPresenter(): SignInPresenter {
        // A missing extras bundle and a missing key both give false, so the flag is off unless the
        // caller sets it.
        return SignInPresenter(intent.extras?.getBoolean("return_to_main_page", false) ?: false)
    }
}
