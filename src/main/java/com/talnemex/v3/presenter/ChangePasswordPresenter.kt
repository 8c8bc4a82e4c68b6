/*
 * Drives a change-password form: setOldPassword and setNewPassword store text, clear that field's
 * error and re-render, and changePassword validates both, shows loading and calls the change
 * interactor. On success, the current profile is read and its username, new password and avatar
 * URL are saved through SmartLockHelper. The page then switches to the changed state and closes
 * itself after a two-second timer. The private state, the two texts and the two error strings are
 * folded into one ChangePasswordState by renderState. Every path calls renderState after changing
 * fields, so the view never keeps stale data.
 */
package com.talnemex.v3.presenter

import com.talnemex.smartphone.PluralIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.api.ApiError
import com.talnemex.api.OfflineError
import com.talnemex.cache.ProfileCache
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toCompletableTask
import com.talnemex.mvp.tasks.toDelayedTask
import com.talnemex.mvp.tasks.toSingleTask
import com.talnemex.utils.AuthConfigManager
import com.talnemex.utils.OfflineModeManager
import com.talnemex.v3.contract.ChangePasswordContract
import com.talnemex.v3.contract.ChangePasswordState
import com.talnemex.v3.interactors.auth2.DelayedCompletableInteractor
import com.talnemex.v3.interactors.security.ChangePasswordInteractor
import com.talnemex.v3.items.ProfileItem
import com.talnemex.v3.utils.SmartLock
import com.talnemex.v3.utils.SmartLockHelper
import java.util.concurrent.TimeUnit

class ChangePasswordPresenter : MvpPresenter<ChangePasswordContract.View>(), ChangePasswordContract.Presenter {

    /**
     * Only Loading and PasswordChanged map to fixed view states; Enter falls to the else branch in
     * renderState and shows the form with the current texts and errors.
     */
    private enum class State {
        Loading,
        Enter,
        PasswordChanged
    }

    private val closePageTimer = DelayedCompletableInteractor(CLOSE_PAGE_DELAY_SECONDS, TimeUnit.SECONDS)

    /**
     * Read once when the presenter is built, so validation of this form keeps that value for the
     * presenter's whole life.
     */
    private val minPasswordLength = AuthConfigManager.authConfig.minPasswordLength

    private val smartLock = SmartLockHelper(applicationContext)

    private var password: String = ""
    private var newPassword: String = ""
    private var newPasswordError: String? = null
    private var passwordError: String? = null

    /**
     * Starts at Enter so the first render shows the form, and returns to Enter only after a failed
     * change request.
     */
    private var state = State.Enter

    /**
     * Returns the message to show, or null when valid. Blank is checked first, so a
     * whitespace-only entry gets the empty-password message even if it is long enough. Example:
     * with minPasswordLength 6, "abc" yields the length message with the plural text for 6
     * characters.
     */
    private fun validatePassword(password: String): String? = when {
        password.isBlank() -> resources.getString(ResourceIds.incorrect_empty_password)
        password.length < minPasswordLength -> resources.getString(
            ResourceIds.incorrect_password_length_,
            resources.getQuantityString(PluralIds.characters, minPasswordLength, minPasswordLength)
        )
        else -> null
    }

    /**
     * Order matters: the offline check comes first, so a 400 while the app is flagged offline
     * still shows the offline message. Only a 400 ApiError is read as a wrong old password; every
     * other failure gets the generic network message.
     */
    private fun getErrorMessage(t: Throwable): String = when {
        t is OfflineError || OfflineModeManager.isOffline -> resources.getString(ResourceIds.app_is_offline_check_internet_connection)
        t is ApiError && t.status == 400 -> resources.getString(ResourceIds.incorrect_old_password)
        else -> resources.getString(ResourceIds.network_error_try_again_later)
    }

    /**
     * Runs after the server accepted the change, so both callbacks set PasswordChanged. A failure
     * to read the profile or save credentials only skips the save and still shows success.
     */
    private fun onPasswordChanged() {
        ProfileCache.getCurrentProfile()
            .flatMap { saveProfileCredentials(it) }
            .toSingleTask(
                {
                    state = State.PasswordChanged
                    renderState()
                    startClosePageTimer()
                },
                { result ->
                    state = State.PasswordChanged // Regardless of the result set password changed as success
                    // When saving needs user resolution, the view is handed the resolvable and
                    // nothing is rendered or timed here; onViewAttached later renders and starts
                    // the timer because state is already PasswordChanged.
                    if (result is SmartLock.Result.ResolutionRequired) {
                        view?.resolveSmartLock(result.resolvable)
                    } else {
                        renderState()
                        startClosePageTimer()
                    }
                })
            .let { runWhenAlive(it) }
    }

    /**
     * Does nothing without an attached view; onViewAttached calls it again, so no change is lost.
     * The submit flag needs both fields non-blank, e.g. old "x" with new "" gives false.
     */
    private fun renderState() {
        val view = view ?: return

        val newState = when (state) {
            State.PasswordChanged -> ChangePasswordState.PasswordChangedState
            State.Loading -> ChangePasswordState.LoadingState
            else -> ChangePasswordState.FormState(
                newPassword,
                password,
                password.isNotBlank() && newPassword.isNotBlank(),
                newPasswordError,
                passwordError
            )
        }
        view.renderState(newState)
    }

    /**
     * Bound to the attached view; onViewAttached starts it again while state is PasswordChanged,
     * so the close is issued once a view is present.
     */
    private fun startClosePageTimer() {
        closePageTimer.toDelayedTask { view?.closeScreen() }
            .let { runWhenViewAttached(it) }
    }

    /**
     * Both fields are always checked and both errors stored, so one submit can show two messages
     * at once.
     */
    private fun validateInput(): Boolean {
        newPasswordError = validatePassword(newPassword)
        passwordError = validatePassword(password)
        return newPasswordError == null && passwordError == null
    }

    /**
     * The equality check skips the error reset and render when the view reports the same text
     * again.
     */
    override fun setNewPassword(password: String) {
        if (newPassword != password) {
            newPassword = password
            newPasswordError = null
            renderState()
        }
    }

    /**
     * On invalid input only the errors are rendered; state stays Enter and no request is sent.
     */
    override fun changePassword() {
        if (!validateInput()) {
            renderState()
            return
        }
        // Loading is rendered before the request starts, so the form is replaced while the call
        // runs.
        state = State.Loading
        renderState()

        ChangePasswordInteractor().changePassword(password, newPassword)
            .toCompletableTask(
                {
                    // A failed request returns to the form, keeps both typed texts and puts the
                    // message on the old-password field.
                    state = State.Enter
                    passwordError = getErrorMessage(it)
                    renderState()
                },
                {
                    onPasswordChanged()
                })
            .let { runWhenAlive(it) }
    }

    override fun onViewAttached() {
        super.onViewAttached()
        renderState()

        if (state == State.PasswordChanged) {
            startClosePageTimer()
        }
    }

    override fun setOldPassword(password: String) {
        if (this.password != password) {
            this.password = password
            passwordError = null
            renderState()
        }
    }

    /**
     * Yields null when the profile or its username is missing; otherwise saves the new password
     * with the avatar URL requested at SIZE by SIZE.
     */
    private fun saveProfileCredentials(profile: ProfileItem?) =
        profile?.username?.let { username ->
            smartLock.saveCredentials(
                username,
                newPassword,
                profile.avatar?.image?.getImageUrl(SIZE, SIZE)
            )
        }

    companion object {
        private const val CLOSE_PAGE_DELAY_SECONDS = 2L

        /**
         * Size of the avatar image saved with the credentials
         */
        private const val SIZE = 512
    }
}
