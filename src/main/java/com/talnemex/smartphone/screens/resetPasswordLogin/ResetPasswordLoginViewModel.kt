/*
 * Checks a phone or email login for password reset and asks the server whether that user exists
 * before it picks the next step. The phoneOrEmail LiveData is observed forever from init, so each
 * edit clears the error and recomputes usernameValid. onCleared removes that observer and cancels
 * any request. submit runs validateLogin, which either reuses the last result for an unchanged
 * login or starts one request, replacing any request still in flight. handleAvailability then
 * emits a sign-up dialog event or a confirmation event, or sets an error message.
 */
package com.talnemex.smartphone.screens.resetPasswordLogin

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.talnemex.api.ApiError
import com.talnemex.api.OfflineError
import com.talnemex.kotlin.extensions.rx.subscribeWithHandlers
import com.talnemex.libapplication.BaseApplication
import com.talnemex.utils.AuthConfigManager
import com.talnemex.utils.Log
import com.talnemex.utils.UserAvailabilityHelper
import com.talnemex.v3.items.AuthConfigItem
import com.talnemex.v3.items.UserAvailabilityItem
import com.talnemex.smartphone.ResourceIds
import lib.core.livedata.SingleLiveEvent
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class ResetPasswordLoginViewModel(phoneOrEmail: String) : ViewModel() {
    private var previousAvailability: UserAvailabilityItem? = null
    private var userName: String? = null
    private var subscription: Subscription? = null

    /**
     * Read once when the view model is built, so later config changes do not affect this instance.
     */
    private val minLength: Int = AuthConfigManager.authConfig.minLength
    val authType: AuthConfigItem.AuthType = AuthConfigManager.authConfig.authType
    val phoneOrEmail = MutableLiveData<String>(phoneOrEmail)
    val errorMessage = MutableLiveData<String>()
    val usernameValid = MutableLiveData<Boolean>(false)
    val authLabel = UserAvailabilityHelper.getAuthPrompt(authType)
    val authHint = UserAvailabilityHelper.getAuthTypeLabel(authType)
    /**
     * Kept in a field so onCleared can remove the same observer instance that init registered.
     */
    private val usernameObserver = Observer<String> { validateInput(it) }
    val confirmationEvents = SingleLiveEvent<PhoneConfirmationData>()
    val dialogEvents = SingleLiveEvent<SignUpDialogData>()

    init {
        // observeForever has no lifecycle owner. Because phoneOrEmail already holds a value, the
        // observer runs at once, and usernameValid reflects the initial login.
        this.phoneOrEmail.observeForever(usernameObserver)
    }

    private fun validateInput(it: String) {
        clearError()
        val validity = isValidLogin(it)
        usernameValid.value = validity
    }

    private fun showError(errorResId: Int) {
        errorMessage.value = BaseApplication.instance.resources.getString(errorResId)
    }

    private fun clearError() {
        // An empty string, not null, marks that there is no error.
        errorMessage.value = ""
    }

    private fun isValidLogin(it: String): Boolean {
        // Blank input fails even when it is long enough. With minLength 3, "ab" fails and "abc"
        // passes.
        return !it.isBlank() && it.length >= minLength
    }

    private fun validateLogin(usernameValue: String) {
        val username = userName
        val availability = previousAvailability
        // Reuse the last result when the same login is submitted again
        if (username == usernameValue && availability != null) {
            Log.debugFor(this, "use previous values")
            handleAvailability(availability, usernameValue)
        } else if (isValidLogin(usernameValue)) {
            Log.debugFor(this, "make availability request")
            // Cancels a request still running for an earlier login, so only the latest login's
            // result is handled.
            subscription?.unsubscribe()
            // On success, the login and its result are cached for the reuse check above. On error
            // nothing is cached, so the next submit sends a new request.
            subscription = UserAvailabilityHelper.checkUsernameAvailability(usernameValue)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWithHandlers(
                            onError = {
                                subscription = null
                                Log.debugFor(this, "error = $it")
                                when {
                                    // HTTP 429 gets the rate-limit message. Offline errors and all
                                    // other errors get their own messages.
                                    it is ApiError && it.hasStatus(429) -> showError(ResourceIds.error_too_many_requests)
                                    it is OfflineError -> showError(ResourceIds.error_offline)
                                    else -> showError(ResourceIds.error_unknown)
                                }
                            },
                            onSuccess = {
                                this.userName = usernameValue
                                previousAvailability = it
                                subscription = null
                                Log.debugFor(this, "onSuccess, available = $it")
                                handleAvailability(it, usernameValue)
                            }
                    )
        } else {
            // Reached when the login is blank or shorter than minLength, for example 2 characters
            // with minLength 3.
            showError(ResourceIds.error_login_too_short)
        }
    }

    /**
     * Picks the invalid-login message that matches an auth type. It is called with the type read
     * fresh from the config, not with the authType field.
     */
    private fun hintResFor(authType: AuthConfigItem.AuthType) =
            when (authType) {
                AuthConfigItem.AuthType.EMAIL -> ResourceIds.error_invalid_email
                AuthConfigItem.AuthType.PHONE -> ResourceIds.error_invalid_phone
                else -> ResourceIds.error_invalid_login
            }

    private fun requestConfirmation(phoneOrEmail: String, type: UserAvailabilityItem.Type) {
        val confirmationType =
            when {
                // Code confirmation is checked first, so a type that satisfies both helpers leads
                // to CODE.
                UserAvailabilityHelper.requiresConfirmationCode(type) -> ConfirmationType.CODE
                UserAvailabilityHelper.isCallConfirmation(type) -> ConfirmationType.PHONE
                else -> null
            }
        // When neither helper matches, no event is sent and the screen does not change.
        confirmationType?.also {
            confirmationEvents.value = PhoneConfirmationData(phoneOrEmail, type, it)
        }
    }

    private fun handleAvailability(it: UserAvailabilityItem, usernameValue: String) {
        when {
            // This case comes before the type check, so a missing user always gets the sign-up
            // dialog, whatever its type.
            it.isNotExist -> {
                Log.debugFor(this, "show user not exist")
                dialogEvents.value = SignUpDialogData(
                    UserAvailabilityHelper.getAuthTypeDescription(authType, it.type),
                    usernameValue
                )
            }
            // Any known type goes on to confirmation. UNKNOWN falls through to the invalid-login
            // error.
            it.type != UserAvailabilityItem.Type.UNKNOWN -> {
                clearError()
                requestConfirmation(usernameValue, it.type)
            }
            else -> showError(hintResFor(AuthConfigManager.authConfig.authType))
        }
    }

    override fun onCleared() {
        Log.debugFor(this, "onCleared")
        this.phoneOrEmail.removeObserver(usernameObserver)
        subscription?.unsubscribe()
    }

    fun submit() {
        // Does nothing while the LiveData holds null.
        phoneOrEmail.value?.also(::validateLogin)
    }

    /**
     * usernameType is passed on to the code confirmation route.
     */
    data class PhoneConfirmationData(val login: String, val usernameType: UserAvailabilityItem.Type, val type: ConfirmationType)
    data class SignUpDialogData(val message: String, val login: String)

    enum class ConfirmationType {
        PHONE, CODE
    }
}
