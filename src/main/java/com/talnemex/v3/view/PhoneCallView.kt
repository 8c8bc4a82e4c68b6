/*
 * Drives the phone-call confirmation step of a password reset. It shows the phone number and an
 * error marker from the call state and lets the user ask for a repeat call. It can also switch to
 * SMS code entry or open the dialer.
 */
package com.talnemex.v3.view

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.libdeviceutils.DeviceType
import com.talnemex.mvp.MvpView
import com.talnemex.v3.contract.PhoneCallContract
import com.talnemex.v3.contract.PhoneCallPresenter
import com.talnemex.v3.contract.ResetPasswordConfirmByPhoneCallScreen
import com.talnemex.v3.items.UserAvailabilityItem
import com.talnemex.v3.navigation.Router

class PhoneCallView(
    private val phoneView: TextView,
    callButton: Button,
    private val errorView: View,
    private val router: Router,
    private val activity: Activity
) : MvpView<PhoneCallPresenter>(), PhoneCallContract  {

    init {
        // The call button is shown only on phone-type devices, decided once at construction.
        callButton.setVisible(DeviceType.isPhone(activity))
        callButton.setOnClickListener { presenter?.onRepeatCall() }
    }

    override fun openSms(phone: String) {
        // Moves to code confirmation with the number typed as MSISDN.
        router.showPasswordResetConfirmByCode(phone, UserAvailabilityItem.Type.MSISDN)
    }

    override fun dialPhone(phone: String) {
        // ACTION_DIAL only opens the dialer with the number filled in. It does not place the call,
        // so no call permission is needed.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
        activity.startActivity(intent)
    }

    override fun showCallState(state: ResetPasswordConfirmByPhoneCallScreen.State, phone: String) {
        phoneView.text = phone
        errorView.setVisible(state == ResetPasswordConfirmByPhoneCallScreen.State.Error)
    }
}
