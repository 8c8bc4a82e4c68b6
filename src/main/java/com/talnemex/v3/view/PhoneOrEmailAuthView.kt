/*
 * Backs a phone-or-email sign-in step. It holds observable state for binding, runs two countdowns
 * for the call and resend actions, and shows change and error dialogs. The presenter starts and
 * stops each countdown through this view and is told when one finishes. An accepted page moves on
 * to the main screen.
 */
package com.talnemex.v3.view

import androidx.appcompat.app.AlertDialog
import androidx.databinding.ObservableField
import app.android.countdown.CountdownCommand
import com.talnemex.smartphone.StringIds
import com.talnemex.utils.UserAvailabilityHelper
import com.talnemex.v3.contract.PhoneOrEmailPresenter
import com.talnemex.v3.contract.PhoneOrEmailViewContract
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.items.UserAvailabilityItem
import com.talnemex.v3.navigation.Router

class PhoneOrEmailAuthView(
        viewContext: ViewContext,
        private val router: Router,
        private val usernameType: UserAvailabilityItem.Type
) : ObservableMvpView<PhoneOrEmailPresenter>(viewContext), PhoneOrEmailViewContract {
    override val phoneInput = IndexStatePresenter(viewContext)
    override val fieldsViewModel = SearchInputPresenter(viewContext)
    val phoneOrEmailField = ObservableField<String>()
    /**
     * Each countdown reports its finish to the presenter, and the finish is dropped if no
     * presenter is attached.
     */
    val callCommand = object : CountdownCommand() {
        override fun onFinish() {
            presenter?.onCallCountdownFinished()
        }
    }
    val resendCommand = object : CountdownCommand() {
        override fun onFinish() {
            presenter?.onResendCountdownFinished()
        }
    }

    override fun startCallCountdown() {
        callCommand.start()
    }

    override fun startResendCountdown() {
        resendCommand.start()
    }

    override fun setPhoneOrEmail(phoneOrEmail: String) {
        // The stored text is the hint that UserAvailabilityHelper builds for this screen's
        // username type, not the raw value.
        phoneOrEmailField.set(UserAvailabilityHelper.getUsernameHint(usernameType, phoneOrEmail))
    }

    override fun stopCallCountdown() {
        callCommand.stop()
    }

    override fun stopResendCountdown() {
        resendCommand.stop()
    }

    override fun onPageAccepted(page: PageItem) {
        // The accepted page is not used, so acceptance always leads to the same screen.
        router.showResumeMain()
    }

    override fun showChangeDialog() {
        // Dialogs are shown only while an activity is present and not finishing; otherwise the
        // call does nothing.
        activity?.takeIf { !it.isFinishing }
                ?.let {
                    // Confirming hands control to the presenter, and declining only dismisses the
                    // dialog.
                    AlertDialog.Builder(it)
                            .setMessage(StringIds.change_username_question)
                            .setPositiveButton(StringIds.yes) { _, _ ->
                                presenter?.onChangeConfirmed()
                            }
                            .setNegativeButton(StringIds.no, null)
                            .show()
                }
    }

    override fun showError() {
        activity?.takeIf { !it.isFinishing }
                ?.let {
                    AlertDialog.Builder(it)
                            .setMessage(StringIds.auth_error)
                            .setPositiveButton(android.R.string.ok, null)
                            .show()
                }
    }
}
