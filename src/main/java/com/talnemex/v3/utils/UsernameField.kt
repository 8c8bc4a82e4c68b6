/*
 * Drives a phone-or-email input: text changes pass through a debounce listener that checks server
 * availability once the text is long enough, and losing focus triggers the same check. Results are
 * kept in currentResult so a repeated check of the same text skips the request, and a new result
 * may replace the text with the server's phone or email before onUpdateAvailability is told.
 * Requests are built as Tasks and handed to taskRunnableContext rather than run here.
 */
package com.talnemex.v3.utils

import com.talnemex.mvp.tasks.Task
import com.talnemex.mvp.tasks.toTaskWithKey
import com.talnemex.utils.AuthConfigManager
import com.talnemex.utils.Log
import com.talnemex.utils.UserAvailabilityHelper
import com.talnemex.v3.items.AuthConfigItem
import com.talnemex.v3.items.UserAvailabilityItem
import com.talnemex.v3.presenter.TextPresenter

class UsernameField(
    private val onTextChanged: () -> Unit,
    private val onUpdateAvailability: (item: UserAvailabilityItem) -> Unit,
    private val taskRunnableContext: (Task) -> Unit
) {

    class CheckedUsername(val phoneOrEmail: String, val availability: UserAvailabilityItem)

    private val minLength: Int
    private val phonePrefix: String
    /**
     * Holds the name and availability from the last check whose result differed from the one
     * before; null until then or after clearResult.
     */
    var currentResult: CheckedUsername? = null
        private set

    /**
     * Passes the value it receives to checkAvailability only when isValidUsername holds, so input
     * that is too short never reaches the server.
     */
    private val signInTextChangeListener = UserAvailabilityHelper.createDebounceTextChangeListener(
            this::username,
            { it ->
                if (isValidUsername()) {
                    checkAvailability(it)
                }
            })

    val phoneOrEmailPresenter = TextPresenter {
        signInTextChangeListener.onTextChanged()
        onTextChanged()
    }

    init {
        minLength = AuthConfigManager.authConfig.minLength
        val authConfig = AuthConfigManager.authConfig
        val phoneCallingPrefix = if (authConfig.loginType == AuthConfigItem.AuthType.PHONE) {
            authConfig.defaultLogin
        } else {
            null
        }
        // An empty prefix makes startsWith always true and drop remove nothing, so non-phone
        // logins measure the whole trimmed text.
        phonePrefix = phoneCallingPrefix ?: ""

        phoneOrEmailPresenter.setOnFocusChanged {
            if (!it) {
                onUsernameFieldFocusLost()
            }
        }
    }

    var username: String
        get() {
            return phoneOrEmailPresenter.text
        }
        set(value) {
            phoneOrEmailPresenter.setText(value)
        }

    fun cancelDebounce() = signInTextChangeListener.cancelDebounce()

    fun checkAvailability(onChecked: (UserAvailabilityItem) -> Unit = {},
                          onError: (Throwable) -> Unit = {}): Unit = checkAvailability(username, onChecked, onError)

    fun clearResult() {
        currentResult = null
    }

    fun setDefaultPrefix() {
        val config = AuthConfigManager.authConfig
        phoneOrEmailPresenter.setError(UserAvailabilityHelper.getAuthTypeHint(config.loginType))
    }

    fun isValidUsername(): Boolean {
        // The phone calling prefix doesn't count toward the minimum length
        val userWithoutPrefix = username.trim().let {
            if (it.startsWith(phonePrefix))
                it.drop(phonePrefix.length)
            else it
        }

        // With prefix "+1" and minLength 10, the text "+12345678901" leaves "2345678901", ten
        // characters, so it is valid.
        return !username.isBlank() &&
                userWithoutPrefix.length >= minLength
    }

    /**
     * True when nothing has been checked yet or the text differs from the stored name, which may
     * be the server-rewritten form rather than what was typed.
     */
    val hasChanged: Boolean get() = currentResult?.phoneOrEmail != username

    /**
     * Runs the availability check even for invalid input; only an UNKNOWN result puts the
     * login-type hint on the field as its error.
     */
    private fun onUsernameFieldFocusLost() {
        checkAvailability(
                onChecked = { availability ->
                    if (availability.type == UserAvailabilityItem.Type.UNKNOWN) {
                        setDefaultPrefix()
                    }
                }
        )
    }

    private fun checkAvailability(username: String,
                                  onChecked: (UserAvailabilityItem) -> Unit = {},
                                  onError: (Throwable) -> Unit = {}) {
        // A cached result for exactly this text answers onChecked at once, with no request and no
        // onUpdateAvailability call.
        currentResult?.let {
            if (username == it.phoneOrEmail) {
                onChecked(it.availability)
                return@checkAvailability
            }
        }

        requestAvailability(username,
                onSuccess = { availability ->
                    updateAvailability(username, availability)
                    onChecked(availability)
                },
                onError = onError
        ).also(taskRunnableContext)
    }

    private fun requestAvailability(username: String,
                                    onSuccess: (user: UserAvailabilityItem) -> Unit,
                                    onError: (Throwable) -> Unit): Task =
            UserAvailabilityHelper.checkUsernameAvailability(username)
                    .toTaskWithKey(
                            onError = {
                                Log.debugFor(this@UsernameField, "user availability error=$it")
                                onError(it)
                            },
                            onSuccess = {
                                Log.debugFor(this@UsernameField, "user availability response.data.available=${it.isAvailable}")
                                onSuccess(it)
                            }
                    )

    private fun updateAvailability(username: String, item: UserAvailabilityItem) {
        // A result equal to the stored availability is ignored, so the stored name and the
        // listener stay as they were even when the text differs.
        if (currentResult?.availability != item) {
            var name = username
            // For a known type the server's phone or email replaces the text and becomes the
            // stored name, so hasChanged stays false afterwards.
            if (item.type != UserAvailabilityItem.Type.UNKNOWN) {
                item.phoneOrEmail?.let {
                    phoneOrEmailPresenter.setText(it)
                    name = it
                }
            }
            currentResult = CheckedUsername(name, item)
            onUpdateAvailability(item)
        }
    }
}
