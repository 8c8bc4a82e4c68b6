/*
 * Asks for the PIN before fingerprint login is enabled, and passes each completed PIN to the
 * attached presenter. The presenter replies through this view by showing a verification or
 * wrong-PIN error on the PIN layout, toggling the loading indicator, or closing the activity.
 */
package com.talnemex.v3.view

import android.app.Activity
import android.view.View
import com.talnemex.mvp.MvpView
import com.talnemex.pininput.PinCodeLayout
import com.talnemex.smartphone.StringIds
import com.talnemex.v3.contract.ChangePinCodeInputView
import com.talnemex.v3.contract.ChangePinCodeLoadingView
import com.talnemex.v3.contract.EnableFingerprintContract
import com.talnemex.v3.contract.EnableFingerprintPresenter2

class EnableFingerprintView(
    activity: Activity,
    loadingIndicator: View,
    private val pinLayout: PinCodeLayout
) : MvpView<EnableFingerprintPresenter2>(), EnableFingerprintContract, ChangePinCodeInputView,
    ChangePinCodeLoadingView {
    private val activityNavigator = ActivityCloser(activity)
    private val loadingStateController = ViewToggle(loadingIndicator)

    init {
        pinLayout.setMessage(resources.getString(StringIds.enter_pin_code))
        // The PIN is forwarded only once input is complete, and is dropped if no presenter is
        // attached.
        pinLayout.setOnInputCompletedListener {
            presenter?.onPinEntered(it)
        }
    }

    /**
     * Both error methods write to the same PIN layout error slot, so a later error replaces an
     * earlier one.
     */
    override fun showVerificationError() =
        pinLayout.showError(resources.getString(StringIds.pin_code_verification_error))

    override fun showWrongPinError() = pinLayout.showError(resources.getString(StringIds.wrong_pin_code))

    override fun showLoading() = loadingStateController.showPrimary()

    override fun close() = activityNavigator.close()

    override fun hideLoading() = loadingStateController.showSecondary()
}
