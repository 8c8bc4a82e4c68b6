/*
 * Presenter for a sign-in screen that accepts a phone-or-email and a password, or signs in with an
 * operator number (msisdn) or through the operator provider flow. A password sign-in runs through
 * signIn, authorize, completeAuthorizeOrShowCredentialsError and completeAuthorize: it first
 * checks the username's availability, then calls AuthManager, then offers the credentials to
 * SmartLock, and ends in onAuthComplete. onAuthComplete either closes the view, optionally after
 * loading the main page, or shows an error. onViewAttached prepares the form each time the view
 * attaches: it restores or loads msisdn data, may offer the provider dialog, pre-fills a default
 * login and asks SmartLock for saved credentials. msisdnData and the two field objects are the
 * state that these steps share.
 */
package com.talnemex.v3.presenter

import android.content.Intent
import app.common.ui.R
import com.talnemex.api.AccessTokenStore
import com.talnemex.api.ApiError
import com.talnemex.api.ApiUser
import com.talnemex.api.OfflineError
import com.talnemex.cache.ProfileCache
import com.talnemex.data.MsisdnData
import com.talnemex.features.auth.AuthManager
import com.talnemex.features.dialog.AlertDialogState
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toCompletableTask
import com.talnemex.mvp.tasks.toInteractorTask
import com.talnemex.mvp.tasks.toTask
import com.talnemex.mvp.tasks.toTaskWithKey
import com.talnemex.phoneformat.PhoneFormatHelper
import com.talnemex.utils.AuthConfigManager
import com.talnemex.utils.ConfigLoader
import com.talnemex.utils.Log
import com.talnemex.utils.UserAvailabilityHelper
import com.talnemex.v3.contract.SignInPresenterContract
import com.talnemex.v3.contract.SignInView
import com.talnemex.v3.entities.NetworkInfoCache
import com.talnemex.v3.interactors.pages.MainPageInteractor
import com.talnemex.v3.items.AuthConfigItem
import com.talnemex.v3.items.UserAvailabilityItem
import com.talnemex.v3.utils.PasswordField
import com.talnemex.v3.utils.SmartLock
import com.talnemex.v3.utils.SmartLockHelper
import com.talnemex.v3.utils.UsernameField

/**
 * loadPageOnAuth makes onAuthComplete load the main page and pass it to the view before closing,
 * instead of closing at once.
 */
open class SignInBasePresenter<TView : SignInView>(
    private val loadPageOnAuth: Boolean = false
) : MvpPresenter<TView>(), SignInPresenterContract {
    /**
     * Null until a load succeeds with data; a failed load stores MsisdnData.EMPTY, so
     * onViewAttached reuses it instead of loading again.
     */
    private var msisdnData: MsisdnData? = null
    /**
     * Read once at construction; it gates both the provider dialog on attach and the routing of
     * the "not_confirmed" sign-in error.
     */
    private val checkIptv = resources.getBoolean(R.bool.config_showProviderButton)

    /**
     * Text changes and availability results come back through the two callbacks, and
     * runWhenViewAttached lets the field run its own tasks while the view is attached.
     */
    protected val usernameField = UsernameField(
        ::onUsernameTextChanged,
        ::onUpdateAvailability,
        ::runWhenViewAttached
    ).apply { bindChild(phoneOrEmailPresenter) { viewState } }

    /**
     * Empty hook for subclasses, called by the username field when an availability result arrives.
     */
    protected open fun onUpdateAvailability(availability: UserAvailabilityItem) {
    }

    protected val passwordField = PasswordField(resources, ::onPasswordTextChanged)
        .apply { bindChild(presenter) { dialogHelper } }

    private fun onPasswordTextChanged() {
        enableLoginIfNeeded()
    }

    /**
     * Lazy, so the formatter is only built when getMsisdnText has a number to format.
     */
    private val phoneHelper by lazy { PhoneFormatHelper(applicationContext) }

    private val mainPageInteractor = MainPageInteractor()

    private val smartLock = SmartLockHelper(applicationContext)

    /**
     * Reset the error text of both input fields.
     */
    protected fun clearInputFields() {
        usernameField.phoneOrEmailPresenter.setErrorText("")
        passwordField.presenter.setErrorText("")
    }

    /**
     * Clear field, msisdn and sign-in errors.
     */
    private fun clearSignInError() {
        withView {
            clearInputFields()
            clearRecoveryError()
            showAuthError("")
        }
    }

    /**
     * Clears old errors and cancels the pending debounced check, so only this availability request
     * decides whether sign-in goes on.
     */
    private fun authorize(phoneOrEmail: String, password: String) {
        withView {
            clearSignInError()
            usernameField.cancelDebounce()
            showProgress()
            usernameField.checkAvailability(
                onChecked = { completeAuthorizeOrShowCredentialsError(it, phoneOrEmail, password) },
                onError = {
                    if (!handleRequestError(it)) {
                        // Generic fallback, used only when handleRequestError did not already show
                        // a rate-limit or offline message.
                        showErrorResId(R.string.unable_to_login)
                    }
                }
            )
        }
    }

    private fun completeAuthorize(
        phoneOrEmail: String,
        password: String,
        type: UserAvailabilityItem.Type
    ) {
        // The normalised login is sent to the server, but the error handler and the SmartLock save
        // still use the text as typed.
        val phoneOrEmailToSignIn = UserAvailabilityHelper.normalizeLogin(phoneOrEmail)
        runWhenViewAttached(
            AuthManager.signInByPassword(
                phoneOrEmail = phoneOrEmailToSignIn,
                password = password,
                usernameType = type
            ).toTask(
                onError = { handlePhoneOrEmailSignInError(it, phoneOrEmail, password, type) },
                onComplete = {
                    val saveCredentialsSingle = ProfileCache.getCurrentProfile().flatMap {
                        // The avatar URL is requested at 512x512 and is null when there is no
                        // profile or avatar.
                        smartLock.saveCredentials(
                            usernameField.username,
                            password,
                            it?.avatar?.image?.getImageUrl(512, 512)
                        )
                    }
                    runWhenViewAttached(
                        saveCredentialsSingle.toTask(onError = {
                            onAuthComplete()
                        }, onSuccess = { result ->
                            if (result is SmartLock.Result.ResolutionRequired) {
                                // onAuthComplete is not called here; the flow waits until the view
                                // has resolved the SmartLock request.
                                withView { resolveSmartLock(result.resolvable) }
                            } else {
                                onAuthComplete()
                            }
                        })
                    )
                },
                key = AuthManager
            )
        )
    }

    /**
     * Check if username is invalid, show error or complete authorization.
     */
    private fun completeAuthorizeOrShowCredentialsError(
        it: UserAvailabilityItem,
        phoneOrEmail: String,
        password: String
    ) {
        // Sign-in only goes ahead when the username is taken and its type is known; a username
        // that is still available is shown as a credentials error for its type.
        when {
            it.isAvailable -> {
                withView { hideProgress() }
                showSignInError(UserAvailabilityHelper.getUsernameErrorMessage(it.type))
            }
            it.type == UserAvailabilityItem.Type.UNKNOWN -> {
                withView { hideProgress() }
                // UNKNOWN type stops sign-in and resets the field to its default prefix.
                usernameField.setDefaultPrefix()
            }
            else -> {
                withView { showProgress() }
                completeAuthorize(phoneOrEmail, password, it.type)
            }
        }
    }

    /**
     * Both checks run on every text change, so the button follows the current contents of both
     * fields.
     */
    private fun enableLoginIfNeeded() {
        val isValidLogin = usernameField.isValidUsername()
        val isValidPassword = passwordField.isPasswordValid()
        withView { setLoginEnabled(isValidLogin && isValidPassword) }
    }

    /**
     * Yields text only when both token and number are non-blank; for example, a number with a
     * blank token gives "".
     */
    private fun getMsisdnText(): String = msisdnData
        ?.takeIf { it.token.isNotBlank() && it.msisdn.isNotBlank() }
        ?.msisdn
        ?.let { phoneHelper.format(it) }
        ?: ""

    private fun handlePhoneOrEmailSignInError(
        error: Throwable,
        phoneOrEmail: String,
        password: String,
        type: UserAvailabilityItem.Type
    ) {
        // Progress is hidden for every error; ApiErrors without one of the three handled ids, and
        // other error types, show nothing more.
        withView { hideProgress() }
        if (error is ApiError) {
            when {
                error.hasErrorId("invalid_credentials") ->
                    showSignInError(UserAvailabilityHelper.getUsernameErrorMessage(type))
                error.hasErrorId("not_confirmed") -> withView {
                    val router = navigator
                    if (checkIptv) {
                        UserAvailabilityHelper.route(
                            phoneOrEmail,
                            password,
                            isChangePhone = false,
                            rememberUser = false,
                            usernameType = type,
                            router = router
                        )
                    } else {
                        // For an MSISDN login, non-digits are stripped before routing, so "+7
                        // (900) 123" becomes "7900123"; other types pass the text unchanged.
                        val phone = phoneOrEmail
                            .takeIf { type == UserAvailabilityItem.Type.MSISDN }
                        router.showUserNotConfirmed(
                            phone?.replace("[^0-9]".toRegex(), "") ?: phoneOrEmail,
                            password,
                            type
                        )
                    }
                }
                error.hasStatus(429) -> {
                    showErrorResId(R.string.sign_in_too_many_requests_error_message)
                }
            }
        } else if (error is OfflineError) {
            showErrorResId(R.string.error_offline)
        }
    }

    private fun loadMsisdn() {
        withView { showProgress() }
        // Progress is hidden on both paths; a successful response with null data leaves msisdnData
        // unset, so the next attach loads again.
        ApiUser().msisdn
            .toTask(onError = {
                setMsisdn(MsisdnData.EMPTY)
                withView { hideProgress() }
            }, onSuccess = {
                it.data?.let {
                    setMsisdn(it)
                }
                withView { hideProgress() }
            })
            .also { runWhenViewAttached(it) }
    }

    private fun onAuthComplete() {
        // Every sign-in path ends here, and success is judged by whether a token was stored, not
        // by the result of the call.
        if (AccessTokenStore.hasAccessToken()) {
            if (loadPageOnAuth) {
                // The view is closed even when the page fails to load; the page is only passed to
                // the view on success.
                mainPageInteractor.toInteractorTask(
                    onError = { withView { close() } },
                    onSuccess = {
                        withView {
                            onPageSelected(it)
                            close()
                        }
                    })
                    .also { runWhenViewAttached(it) }
            } else {
                withView { close() }
            }
        } else {
            withView { hideProgress() }
            showErrorResId(R.string.unable_to_login)
        }
    }

    /**
     * Storing null clears the remembered data and skips the UI update.
     */
    private fun setMsisdn(data: MsisdnData?) {
        msisdnData = data
        data ?: return
        val msisdn = data.msisdn
        // The number only pre-fills the username when the user has not typed one.
        if (msisdn.isNotEmpty() && usernameField.username.isEmpty()) {
            setUsername(msisdn)
        }
        withView { setPhoneNumber(getMsisdnText()) }
    }

    /**
     * Re-checks the login button because the fields were set in code.
     */
    private fun fillCredentials(username: String, password: String) {
        setUsername(username)
        setPassword(password)
        enableLoginIfNeeded()
    }

    private fun showAuthorizeWithProviderDialog() {
        withView {
            showDialog(
                AlertDialogState(
                    title = resources.getString(R.string.authorization_with_operator_dialog_title),
                    message = resources.getString(R.string.sign_in_using_provider_message),
                    positiveButton = resources.getString(R.string.authorization_with_operator_button_text),
                    negativeButton = resources.getString(R.string.common_action_cancel),
                    onResult = { result ->
                        if (result == AlertDialogState.Result.POSITIVE) {
                            // With no provider URL configured, a positive answer does nothing.
                            ConfigLoader.config.iptvAuthUrl?.let { providerAuthUrl ->
                                withView { showProgress() }
                                AuthManager.loginByOperator(providerAuthUrl).toCompletableTask(
                                    onError = {
                                        if (!handleRequestError(it)) {
                                            showErrorResId(R.string.unable_to_login)
                                        }
                                    },
                                    onComplete = {
                                        onAuthComplete()
                                    }
                                ).also { runWhenAlive(it) }
                            }
                        }
                    }
                )
            )
        }
    }

    /**
     * Routes through showSignInError, so showing the message also clears the field errors.
     */
    private fun showErrorResId(errorResId: Int) {
        val errorMessage = resources.getString(errorResId)
        showSignInError(errorMessage)
    }

    private fun showSignInError(error: String) {
        withView {
            clearInputFields()
            showAuthError(error)
        }
    }

    override fun signInMsisdn() {
        // No sign-in is attempted without a stored number and a non-empty token.
        val msisdn = msisdnData ?: return
        val msisdnValue = msisdn.msisdn
        val token = msisdnData?.token ?: ""

        if (msisdnValue.isNullOrEmpty() || token.isEmpty()) {
            return
        }

        withView { showProgress() }
        AuthManager.loginByMsisdn(
            phone = msisdnValue,
            token = token
        ).toTask(
            onError = {
                withView {
                    // A failure shows the configured msisdn message in the recovery error area,
                    // not as a sign-in error.
                    showRecoveryError(AuthConfigManager.authConfig.msisdnErrorMessage)
                    hideProgress()
                }
            },
            onComplete = { onAuthComplete() },
            key = AuthManager
        )
            .also { runWhenAlive(it) }
    }

    override fun signInVK() {
        withView { onVkClicked() }
    }

    /**
     * Runs on every attach, so the steps below repeat after each reattach; an existing token skips
     * the form setup and finishes auth.
     */
    override fun onViewAttached() {
        super.onViewAttached()
        clearSignInError()
        if (AccessTokenStore.hasAccessToken()) {
            onAuthComplete()
        } else {
            val data = msisdnData
            if (data != null) {
                setMsisdn(data)
            } else if (AuthConfigManager.authConfig.msisdnAuthEnabled) {
                loadMsisdn()
            }

            if (checkIptv) {
                // The token is checked again when the result arrives, because a sign-in may have
                // finished while the refresh was running.
                NetworkInfoCache.refresh().toTask(onSuccess = { networkInfo ->
                    if (AccessTokenStore.hasAccessToken().not()
                        && networkInfo.isIptvSupported == true
                    ) {
                        showAuthorizeWithProviderDialog()
                    }
                }).also { runWhenViewAttached(it) }
            }

            val authConfig = AuthConfigManager.authConfig
            val registrationEnabled = authConfig.authType != AuthConfigItem.AuthType.NONE

            // When the username equals the configured default login, no availability check is run;
            // a blank username is filled with the default only when the login type is PHONE.
            if (usernameField.username.isNotBlank() &&
                usernameField.username != authConfig.defaultLogin
            ) {
                usernameField.checkAvailability()
            } else if (usernameField.username.isBlank() &&
                authConfig.loginType == AuthConfigItem.AuthType.PHONE &&
                authConfig.defaultLogin.isNotEmpty()
            ) {
                setUsername(authConfig.defaultLogin)
            }
            // Validation is run when the password fails the check, so the field's error state is
            // refreshed on attach.
            if (!passwordField.isPasswordValid(false)) {
                passwordField.validate()
            }
            enableLoginIfNeeded()
            withView {
                onAuthTypeChanged(
                    registrationEnabled,
                    authConfig.loginType
                )
                hideProgress()
            }

            // A completed result with no data leaves the fields unchanged; ResolutionRequired
            // hands the request to the view, whose result returns through handleSmartLockResult.
            smartLock.requestCredentials().toTask(onSuccess = {
                if (it is SmartLock.Result.Completed) {
                    it.data?.let { data ->
                        fillCredentials(data.phone, data.password)
                    }
                } else if (it is SmartLock.Result.ResolutionRequired) {
                    withView { resolveSmartLock(it.resolvable) }
                }
            }).also { runWhenViewAttached(it) }
        }
    }

    override fun signInFB() {
        withView { onFacebookClicked() }
    }

    /**
     * Open so subclasses can add work; overriders should keep this call so the button and error
     * state keep following the text.
     */
    protected open fun onUsernameTextChanged() {
        enableLoginIfNeeded()
        withView {
            showAuthError("")
            setPhoneNumber(getMsisdnText())
        }
    }

    /**
     * Both validations run even when the first fails, so both fields show their errors at once.
     */
    override fun signIn() {
        Log.debugFor(
            this@SignInBasePresenter,
            "signIn() phoneOrEmail=${usernameField.username}"
        )
        val isPhoneOrEmailValid = usernameField.isValidUsername()
        if (!isPhoneOrEmailValid) {
            // An invalid username is reset to the default prefix and sign-in stops.
            usernameField.setDefaultPrefix()
        }
        val isPasswordValid = passwordField.isPasswordValid()
        if (!isPasswordValid) {
            passwordField.validate()
        }
        if (isPhoneOrEmailValid && isPasswordValid) {
            authorize(usernameField.username, passwordField.text)
        }
    }

    /**
     * An intent without credentials is ignored.
     */
    fun handleSmartLockResult(data: Intent) {
        val credentials = SmartLock.getCredentialFromIntent(data)
        credentials?.let { fillCredentials(it.phone, it.password) }
    }

    /**
     * Returns true only when it has shown a message itself (rate limit 429 or offline); callers
     * show a generic error on false. Progress is hidden in all cases.
     */
    protected fun handleRequestError(error: Throwable): Boolean {
        withView { hideProgress() }
        return when {
            error is ApiError && error.hasStatus(429) -> {
                showErrorResId(R.string.sign_in_too_many_requests_error_message)
                true
            }
            error is OfflineError -> {
                showErrorResId(R.string.error_offline)
                true
            }
            else -> false
        }
    }

    fun setPassword(text: String) {
        passwordField.setText(text)
    }

    /**
     * A null username is stored as an empty string.
     */
    fun setUsername(username: String?) {
        usernameField.username = username ?: ""
    }

    protected fun showError(phoneErrorId: Int, passwordErrorId: Int) {
        withView {
            usernameField.phoneOrEmailPresenter.showErrorMessage(phoneErrorId)
            passwordField.presenter.showErrorMessage(passwordErrorId)
        }
    }

    protected fun cleanPasswordAndError() {
        withView {
            clearInputFields()
            passwordField.presenter.reset()
        }
    }
}
