/*
 * Wires two views to a credentials presenter: one opens recovery and the other repeats sign-in.
 * The reconfirm label is chosen by whether the flow uses SMS.
 */
package com.talnemex.v3.view

import android.view.View
import android.widget.TextView
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.StringIds
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.presenter.CredentialsPresenter

class SupportConfirmView(private val router: Router, askForSupport: View, private val reconfirmView: TextView) : MvpView<CredentialsPresenter>() {
    val navigator: Router
        get() = router

    init {
        // The presenter is read at click time, so clicks made before it is attached do nothing.
        askForSupport.setOnClickListener { _ -> presenter?.navigateToRecovery() }
        reconfirmView.setOnClickListener { _ -> presenter?.signIn() }
    }

    fun setReconfirmText(isSms: Boolean) = reconfirmView.setText(resources.getString(if (isSms) StringIds.reconfirm_sms else StringIds.reconfirm_other))

}
