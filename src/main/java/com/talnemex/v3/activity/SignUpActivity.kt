/*
 * Registration screen. It builds a SignUpPresenter from the phone_or_email extra. It binds the
 * sign-up layout to an AuthPresenter, which serves as the contract view.
 */
package com.talnemex.v3.activity

import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.R
import com.talnemex.utils.SmartphoneConstants
import com.talnemex.v3.contract.SignUpContract
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.SignUpPresenter
import com.talnemex.v3.view.ActivityViewContext
import com.talnemex.v3.view.AuthPresenter

class SignUpActivity : MvpActivity<SignUpPresenter, SignUpContract>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.registration)
    }

    override fun createPresenter(): SignUpPresenter =
        SignUpPresenter(getIntentStringExtra("phone_or_email"))

    override fun createView(): SignUpContract {
        val binding = DataBindingUtil.setContentView<ViewDataBinding>(this, LayoutIds.signUpView)
        return AuthPresenter(
            ActivityViewContext(this),
            RouterImpl(this)
        ).also { binding.setVariable(SmartphoneConstants.presenter, it) }
    }

    override fun onBackPressed() {
        // super is not called, so Back does not close the screen by itself. It only asks the
        // presenter to cancel registration, and it does nothing while presenter is null.
        presenter?.cancelRegistration()
    }
}
