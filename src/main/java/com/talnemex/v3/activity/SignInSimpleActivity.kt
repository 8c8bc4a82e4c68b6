package com.talnemex.v3.activity

import com.talnemex.smartphone.R
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.SignInSimplePresenter
import com.talnemex.v3.view.ActivityViewContext

/** Sign-in screen where the password for the entered username is requested and can arrive by SMS. */
class SignInSimpleActivity : MvpActivity<SignInSimplePresenter, SignInSimpleScreenView>() {

    override fun createPresenter() = SignInSimplePresenter()

    override fun createView(): SignInSimpleScreenView {
        setContentView(R.layout.sign_in_simple_view)
        return SignInSimpleScreenView(ActivityViewContext(this), RouterImpl(this), window.decorView) { presenter }
    }
}
