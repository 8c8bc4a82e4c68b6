/*
 * Collects a new password typed on the reset screen and submits it for the given phone once it
 * meets the configured minimum length. The login is normalized from the phone, and the request
 * uses the reset token when one is given or a reset without confirmation otherwise. On success the
 * view opens the phone screen. On failure, API errors map to too-many-requests, invalid-password
 * or generic messages, and offline errors map to a no-internet message. The password is held only
 * here, so onPasswordChanged must deliver it before a submit.
 */
package com.talnemex.v3.presenter

import com.talnemex.api.ApiError
import com.talnemex.api.OfflineError
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.mvp.usecase.CompletableUseCase
import com.talnemex.utils.AuthConfigManager
import com.talnemex.utils.UserAvailabilityHelper
import com.talnemex.v3.contract.ResetPasswordContract
import com.talnemex.v3.contract.ResetPasswordPresenter
import com.talnemex.v3.interactors.auth2.ResetPasswordInteractor
import com.talnemex.v3.interactors.auth2.ResetPasswordWithoutConfirmationInteractor
import com.talnemex.smartphone.ResourceIds

class ResetPasswordEnterNewScreenPresenter(
        private val phone: String,
        resetToken: String?
) : MvpPresenter<ResetPasswordContract>(), ResetPasswordPresenter {
    private val minPasswordLength = AuthConfigManager.authConfig.minPasswordLength
    /**
     * Empty until the first onPasswordChanged call, so submitting before any input fails the
     * length check unless the minimum is zero.
     */
    private var password: String = ""

    /**
     * Chosen once at construction: a non-null token selects ResetPasswordInteractor, and only null
     * selects the path without confirmation.
     */
    private val passwordSource: CompletableUseCase<String> = resetToken?.let {
        ResetPasswordInteractor(UserAvailabilityHelper.normalizeLogin(phone), it)
    } ?: ResetPasswordWithoutConfirmationInteractor(
            phone = UserAvailabilityHelper.normalizeLogin(phone)
    )

    /**
     * Null counts as length 0; with a minimum of 8, a 7-character password fails and an
     * 8-character one passes.
     */
    private fun isPasswordLongEnough(password: String?) = (password?.length ?: 0) >= minPasswordLength

    override fun onSubmitPassword() {
        // A too-short password is rejected locally with the same invalid-password message the
        // server's invalid_password id maps to, and nothing is sent.
        if (isPasswordLongEnough(password)) {
            runWhenViewAttached(
                    passwordSource
                            .toTask(
                                    password,
                                    onComplete = {
                                        view?.openPhoneScreen(phone)
                                    },
                                    onError = {
                                        if (it is ApiError) {
                                            // Any other ApiError falls to the generic reset
                                            // message; errors that are neither ApiError nor
                                            // OfflineError show no message at all.
                                            when {
                                                // Checked first, so a rate-limited response is
                                                // reported as such even if it also carries the
                                                // invalid_password id.
                                                it.hasStatus(429) -> view?.showError(ResourceIds.tooManyRequestsError)
                                                it.hasErrorId("invalid_password") -> view?.showError(ResourceIds.invalidPasswordError)
                                                else -> view?.showError(ResourceIds.resetPasswordError)
                                            }
                                        } else if (it is OfflineError)
                                            view?.showError(ResourceIds.noInternetError)
                                    }
                            )
            )
        } else
            view?.showError(ResourceIds.invalidPasswordError)
    }

    override fun onPasswordChanged(password: String) {
        // Only stores the text; validation waits for onSubmitPassword.
        this.password = password
    }
}
