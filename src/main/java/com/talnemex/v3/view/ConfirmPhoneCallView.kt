/*
 * Drives the screen that confirms a user through a phone call. It shows the phone number with
 * error or completed markers, lets phones start the call through the presenter, and opens the
 * dialer when asked. A confirmation moves on to the main screen, and the cancel dialog leads back
 * to sign-in.
 */
package com.talnemex.v3.view

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.talnemex.smartphone.StringIds as Strings
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.libdeviceutils.DeviceType
import com.talnemex.mvp.MvpView
import com.talnemex.v3.contract.ConfirmUserByPhoneCallContract
import com.talnemex.v3.contract.ConfirmUserByPhoneCallPresenter
import com.talnemex.v3.contract.ConfirmUserByPhoneCallScreen
import com.talnemex.v3.navigation.Router

class ConfirmPhoneCallView(
        private val phoneText: TextView,
        private val callButton: Button,
        private val errorView: View,
        private val completedView: View,
        private val router: Router,
        private val activity: Activity
) : MvpView<ConfirmUserByPhoneCallPresenter>(), ConfirmUserByPhoneCallContract {

    init {
        // The call button is visible only on devices that DeviceType reports as phones.
        callButton.setVisible(DeviceType.isPhone(activity))
        callButton.setOnClickListener { presenter?.startPhoneCall() }
    }

    override fun showState(state: ConfirmUserByPhoneCallScreen.State, phone: String) {
        phoneText.text = phone
        // The error and completed markers both come from one state, so at most one of them is
        // visible.
        errorView.setVisible(state == ConfirmUserByPhoneCallScreen.State.Error)
        completedView.setVisible(state == ConfirmUserByPhoneCallScreen.State.Completed)
    }

    override fun onConfirmed() {
        router.showResumeMain()
    }

    fun showCallConfirmDialog() {
        // Confirming goes to sign-in, and declining only dismisses the dialog.
        AlertDialog.Builder(activity)
                .setMessage(Strings.cancel_confirmation_question)
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes) { _, _ ->
                    router.showSignIn()
                }.show()
    }

    override fun dialPhone(phone: String) {
        // ACTION_DIAL opens the dialer with the number filled in, and the user still has to place
        // the call.
        activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }
}
