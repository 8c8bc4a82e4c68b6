/*
 * Phone sign-in variant of AuthView with two steps: the first continues the flow through the
 * presenter, and the second opens password recovery. navigator returns the same router as the base
 * class.
 */
package com.talnemex.v3.view

import com.talnemex.v3.contract.PhoneAuthPresenterContract
import com.talnemex.v3.contract.PhoneAuthViewContract
import com.talnemex.v3.contract.SignInContract
import com.talnemex.v3.navigation.Router

class PhoneAuthView(
        viewContext: ViewContext,
        router: Router
) :
        AuthView<PhoneAuthPresenterContract>(viewContext, router),
        PhoneAuthViewContract, SignInContract {
    override val navigator: Router
        get() = router

    fun onFirstStepClicked() {
        presenter?.onContinueClicked()
    }

    fun onSecondStepClicked() {
        presenter?.onForgotPasswordClicked()
    }

}
