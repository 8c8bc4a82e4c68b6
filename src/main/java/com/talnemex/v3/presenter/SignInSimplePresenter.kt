/*
 * Drives a sign-in screen where the user asks for a password by SMS and then types or receives it.
 * requestPassword checks the username and, for MSISDN usernames, starts the SMS retriever. It then
 * sends the normalized login through SendPasswordTask. On success the fields are cleared and a
 * countdown keeps the send button disabled until it stops. On error the button state is
 * recomputed. While the view is attached, a registered listener copies any code that arrives by
 * SMS into the password field.
 */
package com.talnemex.v3.presenter

import com.talnemex.smartphone.ResourceIds
import com.talnemex.api.ApiAuth
import com.talnemex.mvp.tasks.toTask
import com.talnemex.mvp.usecase.CompletableUseCase
import com.talnemex.utils.SmsCodeListener
import com.talnemex.utils.UserAvailabilityHelper
import com.talnemex.v3.contract.SignInPresenter
import com.talnemex.v3.contract.SignInSimpleView
import com.talnemex.v3.items.UserAvailabilityItem
import com.talnemex.v3.utils.SmsRetrieverHelper
import rx.Completable

class SignInSimplePresenter : SignInBasePresenter<SignInSimpleView>(), SignInPresenter {

    /**
     * The timer's listener disables the send button when the countdown starts and enables it when
     * it stops. The trailing lambda gives the bound child its view, sendPasswordTimerView.
     */
    private val sendPasswordTimer = bindChild(CountdownTimer(object : CountdownTimer.Listener {
        override fun onTimerStarted() {
            withView { disableSendPasswordButton() }
        }

        override fun onTimerStopped() {
            withView { enableSendPasswordButton() }
        }
    })) {
        sendPasswordTimerView
    }
    /**
     * Passes a code taken from an incoming SMS straight to setPassword, so the user does not have
     * to type it.
     */
    private val smsCodeListener = object : SmsCodeListener {
        override fun onCodeReceived(code: String) {
            setPassword(code)
        }
    }
    private val sendPasswordTask = SendPasswordTask()

    /**
     * Recomputes the button after the view is reattached, because the timer or username may have
     * changed while it was away.
     */
    override fun onViewAttached() = super.onViewAttached().also {
        updateSendPasswordButton()
        SmsRetrieverHelper.registerReceiver(smsCodeListener)
    }

    /**
     * Unregisters exactly the listener registered in onViewAttached, so codes are only delivered
     * while a view is attached.
     */
    override fun onViewDetached() = super.onViewDetached().also {
        SmsRetrieverHelper.unregisterReceiver(smsCodeListener)
    }

    /**
     * A new availability result can flip the button, since an UNKNOWN type keeps it disabled.
     */
    override fun onUpdateAvailability(availability: UserAvailabilityItem) {
        super.onUpdateAvailability(availability)
        updateSendPasswordButton()
    }

    override fun requestPassword() {
        // Disabled before any check so repeated taps cannot queue a second request. It comes back
        // through updateSendPasswordButton on error or when the timer stops after success.
        withView { disableSendPasswordButton() }
        if (usernameField.isValidUsername()) {
            // Only MSISDN usernames start the SMS retriever. An incoming code then reaches
            // the password field through smsCodeListener.
            usernameField.currentResult?.availability?.type?.also { type ->
                if (type == UserAvailabilityItem.Type.MSISDN) {
                    SmsRetrieverHelper.startSmsRetriever()
                }
            }
            sendPasswordInternal(usernameField.username)
        } else {
            // On an invalid username nothing is sent and the button stays disabled until the next
            // update.
            usernameField.setDefaultPrefix()
        }
    }

    private fun sendPasswordInternal(username: String) {
        runWhenViewAttached(sendPasswordTask.toTask(
                UserAvailabilityHelper.normalizeLogin(username),
                {
                    // handleRequestError returns true when it has dealt with the error itself.
                    // Otherwise a generic send-password error is shown.
                    if (!handleRequestError(it)) {
                        showError(ResourceIds.sendPasswordErrorTitle, ResourceIds.sendPasswordErrorMessage)
                    }
                    updateSendPasswordButton()
                },
                {
                    // Starting the timer fires onTimerStarted, which keeps the button disabled for
                    // SMS_SEND_PASSWORD_TIMEOUT.
                    clearInputFields()
                    sendPasswordTimer.setDuration(SMS_SEND_PASSWORD_TIMEOUT)
                    sendPasswordTimer.start()
                }))
    }

    private fun updateSendPasswordButton() {
        val availability = usernameField.currentResult?.availability
        // Any one of these conditions disables the button: a running timer, an invalid or changed
        // username, or UNKNOWN availability. A null availability does not disable it by itself.
        if (!sendPasswordTimer.isStopped ||
                !usernameField.isValidUsername() ||
                usernameField.hasChanged ||
                availability?.type == UserAvailabilityItem.Type.UNKNOWN) {
            withView { disableSendPasswordButton() }
        } else {
            withView { enableSendPasswordButton() }
        }
    }

    /**
     * Sends the password request for the given login and keeps only completion or error,
     * discarding the response body.
     */
    class SendPasswordTask : CompletableUseCase<String> {
        override fun execute(params: String): Completable {
            return ApiAuth().sendPassword(params).toCompletable()
        }
    }

    companion object {
        private const val SMS_SEND_PASSWORD_TIMEOUT = 60000
    }
}
