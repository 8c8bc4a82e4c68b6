/*
 * Drives confirmation of a password reset with a code sent to a phone or email. Construction
 * queues a first send through withViewOrQueue. A code that is typed or delivered by the SMS
 * listener is checked by length, then validated by the server, and the view either proceeds or
 * shows an error. resendEnabled is observed: each assignment updates the view and sets or clears a
 * one-minute resend deadline, which a repeating timer started on attach counts down before it
 * re-enables resend. The SMS receiver is registered on attach and unregistered on detach.
 */
package com.talnemex.v3.presenter

import android.text.format.DateUtils
import app.common.res.R
import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiError
import com.talnemex.api.OfflineError
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.utils.UserAvailabilityHelper
import com.talnemex.utils.Log
import com.talnemex.utils.SmsCodeListener
import com.talnemex.v3.contract.ResetPasswordConfirmByCodeContract
import com.talnemex.v3.contract.ResetPasswordConfirmByCodePresenter
import com.talnemex.v3.interactors.auth2.IntervalInteractor
import com.talnemex.v3.interactors.wrappers.FunctionInteractor
import com.talnemex.v3.interactors.wrappers.SingleFunctionInteractor
import com.talnemex.v3.utils.SmsRetrieverHelper
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class ResetPasswordConfirmByCodeScreenPresenter(private val phoneOrEmail: String) :
    MvpPresenter<ResetPasswordConfirmByCodeContract>(), ResetPasswordConfirmByCodePresenter {

    /**
     * Epoch milliseconds before which resend stays disabled, where 0 means no wait. Only
     * ResendEnabledProperty writes it.
     */
    private var resendDeadline: Long = 0

    private val resendTimer = IntervalInteractor()

    private val smsCodeListener = SmsCodeListener { code -> processCode(code) }

    // reset codes are four characters long
    private fun isValidCode(code: String?) = code != null && code.length == 4

    private fun processCode(code: String) {
        Log.i(this, "processCode")
        // A wrong length such as "123" shows the wrong-code error without a network call.
        if (isValidCode(code)) {
            runWhenViewAttached(validateSmsCode.toTask(code, {
                // Status 429 maps to too many requests and the invalid-code id maps to wrong code.
                // Any other ApiError or other failure shows nothing.
                if (it is ApiError) {
                    when {
                        it.hasStatus(429) -> view?.showCodeError(R.string.error_too_many_requests)
                        it.hasErrorId("invalid_reset_password_code") -> view?.showCodeError(
                            R.string.error_wrong_code
                        )
                    }
                } else if (it is OfflineError) {
                    view?.showCodeError(R.string.default_error_no_internet)
                }
            }) {
                // A null result or a valid value other than true both count as a wrong code.
                if (it?.valid == true) {
                    view?.proceedWithCode(phoneOrEmail, code)
                } else {
                    view?.showCodeError(R.string.error_wrong_code)
                }
            })
        } else {
            view?.showCodeError(R.string.error_wrong_code)
        }
    }

    private var resendEnabled: Boolean
            by ResendEnabledProperty(
                false,
                this
            )

    private val validateSmsCode = SingleFunctionInteractor { code: String ->
        ApiAuth()
            .validatePasswordResetCode(UserAvailabilityHelper.normalizeLogin(phoneOrEmail), code)
            .toSingle()
            .map { it.data }
    }

    private fun sendCodeInternal(contact: String) {
        // Disabling resend before the request also starts the one-minute deadline through
        // afterChange.
        resendEnabled = false
        val login = UserAvailabilityHelper.normalizeLogin(contact)
        runWhenViewAttached(sendPasswordResetCode.toTask(login, {
            // On failure, resend is enabled at once and the deadline is cleared, so the user can
            // retry without waiting.
            resendEnabled = true
            if (it is ApiError) {
                view?.showCodeError(
                    if (it.hasStatus(429)) {
                        R.string.error_too_many_requests
                    } else {
                        R.string.error_send_sms
                    }
                )
            } else if (it is OfflineError) {
                view?.showCodeError(R.string.default_error_no_internet)
            }
        }) {
            // Resend is already false here, but ObservableProperty still calls afterChange, so the
            // one-minute deadline restarts from the moment the send succeeded.
            resendEnabled = false
        })
    }

    /**
     * The parameter receives the login normalized in sendCodeInternal, not a code.
     */
    private val sendPasswordResetCode = FunctionInteractor { code: String ->
        ApiAuth()
            .sendPasswordResetCode(code)
            .toCompletable()
    }

    /**
     * Initializers run in textual order, so this block runs after every property above has been
     * set.
     */
    init {
        withViewOrQueue { resendCode() }
    }

    override fun onCodeEntered(code: String) = processCode(code)

    override fun resendCode() {
        sendCodeInternal(phoneOrEmail)
    }

    override fun onViewAttached() {
        // afterChange fires only on assignment, so a newly attached view is given the current
        // value here.
        view?.setResendEnabled(resendEnabled)
        SmsRetrieverHelper.startSmsRetriever()
        SmsRetrieverHelper.registerReceiver(smsCodeListener)
        runWhenViewAttached(resendTimer.toTask {
            val curTime = System.currentTimeMillis()
            if (curTime < resendDeadline) {
                // Integer division truncates, so 45,500 ms left shows as 45.
                val timeToStartResendInSeconds =
                    ((resendDeadline - curTime) / DateUtils.SECOND_IN_MILLIS)
                view?.showResendTimer(timeToStartResendInSeconds)
            } else if (!resendEnabled) {
                // Setting true clears the deadline to 0, so later ticks do nothing until resend is
                // disabled again.
                resendEnabled = true
            }
        })
        super.onViewAttached()
    }

    override fun onViewDetached() {
        super.onViewDetached()
        // This pairs with the registration in onViewAttached across repeated attach and detach
        // cycles.
        SmsRetrieverHelper.unregisterReceiver(smsCodeListener)
    }

    private class ResendEnabledProperty(
        defaultValue: Boolean,
        private val presenter: ResetPasswordConfirmByCodeScreenPresenter
    ) : ObservableProperty<Boolean>(defaultValue) {

        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            // This runs on every assignment, including one that repeats the same value.
            presenter.view?.setResendEnabled(newValue)
            if (newValue) {
                presenter.resendDeadline = 0
            }
            else {
                // For example, disabling at 1,000,000 ms gives a deadline of 1,060,000.
                presenter.resendDeadline = System.currentTimeMillis() + DateUtils.MINUTE_IN_MILLIS
            }
        }
    }

    companion object {

    }
}
