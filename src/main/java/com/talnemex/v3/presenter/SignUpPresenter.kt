/*
 * Drives a sign-up screen through three states: credentials input, EULA acceptance and user
 * confirmation. The username and password fields call back on every text change, so the continue
 * button is re-enabled or disabled as the user types. Username availability results either open an
 * "already registered" dialog or gate the move to the EULA step. updateViewState is the one place
 * that renders the current state, and it does so only after configInteractor delivers the auth
 * config. acceptEula runs the sign-up call; when it completes, the credentials are offered to
 * SmartLock before the confirmation state is rendered.
 */
package com.talnemex.v3.presenter

import app.common.resources.R
import com.talnemex.api.ApiError
import com.talnemex.api.OfflineError
import com.talnemex.features.auth.AuthManager
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.usecase.NoParams
import com.talnemex.mvp.tasks.toTask
import com.talnemex.mvp.tasks.toTaskWithKey
import com.talnemex.mvp.tasks.toTaskWithResult
import com.talnemex.utils.AuthConfigManager
import com.talnemex.utils.AuthEventSender
import com.talnemex.utils.Log
import com.talnemex.utils.UserAvailabilityHelper
import com.talnemex.utils.SentenceWithLinksFactory
import com.talnemex.v3.contract.SignUpContract
import com.talnemex.v3.contract.SignUpPresenterContract
import com.talnemex.v3.interactors.wrappers.SingleFunctionInteractor
import com.talnemex.v3.items.AuthConfigItem
import com.talnemex.v3.items.UserAvailabilityItem
import com.talnemex.v3.utils.PasswordField
import com.talnemex.v3.utils.SmartLock
import com.talnemex.v3.utils.SmartLockHelper
import com.talnemex.v3.utils.UsernameField

class SignUpPresenter(
        private val predefinedPhone: String?
) : MvpPresenter<SignUpContract>(), SignUpPresenterContract {
    /**
     * authType is read once, when the presenter is built; isTypeAccepted uses this copy, while
     * updateViewState renders from the config that configInteractor delivers.
     */
    private val authConfig = AuthConfigManager.authConfig
    private val authType = authConfig.authType

    private val usernameField: UsernameField = UsernameField(::onUsernameTextChanged, ::onUpdateAvailability, ::runWhenViewAttached).apply {
        bindChildWithFinder(phoneOrEmailPresenter) { socialPresenter }
    }
    private val passwordField: PasswordField = PasswordField(resources, ::onPasswordTextChanged)
            .apply {
                bindChildWithFinder(presenter) { searchPresenter }
            }

    /**
     * This block sits below the field initializers because Kotlin runs initializers and init
     * blocks in declaration order, so usernameField already exists when it is assigned here. A
     * null or empty predefinedPhone leaves the username as it is.
     */
    init {
        predefinedPhone?.takeIf { it.isNotEmpty() }?.also {
            Log.debugFor(this, "predefinedPhone=$it")
            usernameField.username = it
        }
    }

    private val configInteractor = SingleFunctionInteractor<AuthConfigItem, NoParams> { _ -> AuthConfigManager.configObservable }

    private val smartLock = SmartLockHelper(applicationContext)

    private enum class State {
        CREDENTIALS_INPUT,
        USER_CONFIRMATION,
        EULA_ACCEPTANCE,
    }

    /**
     * Starts in credentials input; resetFields is the only path that sets it back here.
     */
    private var currentState = State.CREDENTIALS_INPUT

    /**
     * Clears both inputs and re-renders; it runs after a confirmed user has been routed on and
     * when cancelling is confirmed.
     */
    private fun resetFields() {
        usernameField.phoneOrEmailPresenter.reset()
        passwordField.presenter.reset()
        currentState = State.CREDENTIALS_INPUT
        updateViewState()
    }

    /**
     * Example: with PHONE auth an EMAIL availability result is rejected, USERNAME accepts every
     * type, and any other auth type accepts none.
     */
    private fun isTypeAccepted(type: UserAvailabilityItem.Type) =
            when (authType) {
                AuthConfigItem.AuthType.USERNAME -> true
                AuthConfigItem.AuthType.PHONE -> type == UserAvailabilityItem.Type.MSISDN
                AuthConfigItem.AuthType.EMAIL -> type == UserAvailabilityItem.Type.EMAIL
                else -> false
            }

    private fun isContinueAllowed() = usernameField.isValidUsername() && passwordField.isPasswordValid()

    private fun onPasswordTextChanged() = updateContinueButton()

    private fun onUsernameTextChanged() = updateContinueButton()

    /**
     * Only a login that is taken and has a known type opens the dialog here; an UNKNOWN type stays
     * silent and is handled in validateUsernameOrShowError.
     */
    private fun onUpdateAvailability(result: UserAvailabilityItem) {
        if (!result.isAvailable && result.type != UserAvailabilityItem.Type.UNKNOWN) {
            Log.debugFor(this, "username already registered")
            showUsernameAlreadyRegistered(result.type)
        }
    }

    /**
     * A 429 status is shown inline under the username, other API errors open a dialog, and an
     * offline error shows a no-internet message; errors of any other type produce no message here.
     */
    private fun showSignUpError(error: Throwable) {
        when (error) {
            is ApiError -> {
                when {
                    error.hasStatus(429) -> usernameField.phoneOrEmailPresenter.showErrorMessage(R.string.too_many_requests)
                    else -> withView { showErrorDialog() }
                }
            }
            is OfflineError -> usernameField.phoneOrEmailPresenter.showErrorMessage(R.string.no_internet)
        }
    }

    private fun showUserConfirmation() {
        // The state is set before the save starts, so that an updateViewState call after the
        // SmartLock result renders the confirmation branch. A failed save still goes on to that
        // render, while a result that needs resolution hands it to the view instead.
        currentState = State.USER_CONFIRMATION
        runWhenViewAttached(
                smartLock
                        .saveCredentials(usernameField.username, passwordField.text)
                        .toTaskWithResult(
                                onError = {
                                    updateViewState()
                                },
                                onSuccess = { result ->
                                    when (result) {
                                        is SmartLock.Result.ResolutionRequired ->
                                            withView {
                                                requestSmartLock(result.resolvable)
                                            }
                                        else -> updateViewState()
                                    }
                                }
                        )
        )
    }

    private fun showUsernameAlreadyRegistered(type: UserAvailabilityItem.Type) =
            withView {
                showAvailabilityDialog(type)
            }

    private fun updateContinueButton() = withView {
        if (isContinueAllowed())
            enableContinue()
        else
            disableContinue()
    }

    /**
     * The config is requested again on every render, and the branch is chosen by currentState at
     * the moment the config arrives.
     */
    private fun updateViewState() {
        runWhenViewAttached(
                configInteractor.toTask(
                        onSuccess = { authConfig ->
                            withView {
                                when {
                                    currentState == State.EULA_ACCEPTANCE -> {
                                        showMessage(SentenceWithLinksFactory.getInstance().create(authConfig))
                                    }
                                    currentState == State.USER_CONFIRMATION -> {
                                        Log.debugFor(this, "userConfirmationMode text=${usernameField.username} usernameType=${usernameField.currentResult?.availability?.type}")
                                        // The user is routed on only when the last availability
                                        // result has a known type. resetFields then sets the state
                                        // back to credentials input and renders the form again.
                                        usernameField.currentResult?.availability?.type?.also { type ->
                                            if (type != UserAvailabilityItem.Type.UNKNOWN) {
                                                UserAvailabilityHelper.route(usernameField.username,
                                                        passwordField.text,
                                                        true, false, type, navigator)
                                            }
                                        }
                                        resetFields()
                                    }
                                    // Continue is enabled only when the username and the password
                                    // are both valid.
                                    currentState == State.CREDENTIALS_INPUT -> showState("",
                                            authConfig.authType,
                                            isContinueAllowed(),
                                            authConfig.isPasswordRestorationEnabled)
                                }
                            }
                        }
                )
        )
    }

    /**
     * Checks the username availability and calls [onSuccess] if it can be used, otherwise shows the error and calls [onError].
     * @param onSuccess callback for valid username state
     */
    private fun validateUsernameOrShowError(onSuccess: () -> Unit, onError: () -> Unit) {
        // The checks run in this order so that an unavailable UNKNOWN result is treated as a bad
        // prefix and not as a registered login. Example: unavailable with type EMAIL opens the
        // dialog and calls onError; available EMAIL under PHONE auth resets the prefix and calls
        // onError.
        fun handleAvailability(availability: UserAvailabilityItem) {
            when {
                !availability.isAvailable && availability.type == UserAvailabilityItem.Type.UNKNOWN -> {
                    usernameField.setDefaultPrefix()
                    onError()
                }
                !availability.isAvailable -> {
                    showUsernameAlreadyRegistered(availability.type)
                    onError()
                }
                !isTypeAccepted(availability.type) -> {
                    usernameField.setDefaultPrefix()
                    onError()
                }
                else -> onSuccess()
            }
        }

        // A username with an invalid format fails without any availability check.
        if (!usernameField.isValidUsername()) {
            onError()
            return
        }

        // A changed username is checked again; otherwise the cached result is reused. If there is
        // no cached result, or the check itself fails, neither callback runs.
        if (usernameField.hasChanged) {
            usernameField.checkAvailability(
                    onChecked = {
                        handleAvailability(it)
                    },
                    onError = { error ->
                        showSignUpError(error)
                    }
            )
        } else {
            usernameField.currentResult?.availability?.also { handleAvailability(it) }
        }
    }

    /**
     * Outside credentials input the user must confirm first, and onConfirmed then resets the
     * fields.
     */
    fun cancelRegistration() {
        if (currentState != State.CREDENTIALS_INPUT)
            withView { askConfirmation() }
        else
            close()
    }

    override fun requestPhoneCode() = AuthEventSender
            .sendPhoneEvent(usernameField.username)

    override fun continueToEula() {
        // validate runs only for an invalid password so its error is shown, and the username is
        // checked only once the password passes.
        val isPasswordValid = passwordField.isPasswordValid()
        if (!isPasswordValid)
            passwordField.validate()

        if (isPasswordValid) {
            validateUsernameOrShowError(
                    onSuccess = {
                        currentState = State.EULA_ACCEPTANCE
                        updateViewState()
                        updateContinueButton()
                    },
                    onError = {
                        updateContinueButton()
                    }
            )
        }
    }

    override fun close() = AuthEventSender
            .sendSecondaryEvent()

    override fun onViewAttached() {
        super.onViewAttached()
        // A username already present, such as a predefined phone, is checked again on every
        // attach; both outcomes only refresh the button.
        if (usernameField.username.isNotEmpty())
            validateUsernameOrShowError(
                    onSuccess = { updateContinueButton() },
                    onError = { updateContinueButton() }
            )
        updateViewState()
        updateContinueButton()
    }

    override fun acceptEula() {
        // The normalized login is sent, and the typed username stays in the field. With no view
        // attached, notifications default to false.
        val login = UserAvailabilityHelper.normalizeLogin(usernameField.username)
        val password = passwordField.text
        runWhenViewAttached(
                AuthManager.signUp(login, password, usernameField.currentResult?.availability?.type, view?.isNotificationsEnabled
                        ?: false)
                        .toTask(
                                onError = { error ->
                                    showSignUpError(error)
                                },
                                onComplete = {
                                    showUserConfirmation()
                                },
                                key = AuthManager
                        )
        )
    }

    override fun openTermsOfUse() = AuthEventSender
            .sendPhoneOrEmailEvent(usernameField.username)

    /** The typed login is already registered and the user chose to sign in with it. */
    override fun onAvailabilityConfirmed() = withView { navigator.showSignIn() }

    /** The user keeps registering: the taken login is cleared for a new one. */
    override fun onAvailabilityDeclined() = usernameField.phoneOrEmailPresenter.reset()

    /** Cancelling the registration was confirmed: back to the credentials input. */
    override fun onConfirmed() = resetFields()

    override fun onContinueWithoutAuth() = close()

    /**
     * Retrying renders the current state again, which requests the auth config anew.
     */
    override fun onRetry() = updateViewState()
}
