/*
 * Supplies the strings, checks and routing used by the sign-in and registration screens. Lookups
 * map an auth type or username type to a string resource, and several of them return an empty
 * string for types they don't handle. The confirmation checks and login normalization read
 * AuthConfigManager.authConfig, so they follow the last config loaded. Username availability is
 * fetched from the auth API after normalization, and route picks a confirmation screen from the
 * same checks.
 */
package com.talnemex.utils

import com.talnemex.api.ApiAuth
import com.talnemex.api.util.OneItemResponse
import com.talnemex.libapplication.BaseApplication
import com.talnemex.v3.dto.UserAvailabilityDto
import com.talnemex.v3.items.AuthConfigItem
import com.talnemex.v3.items.UserAvailabilityItem
import com.talnemex.v3.navigation.Router
import com.talnemex.smartphone.R
import com.talnemex.smartphone.ResourceIds
import rx.Single

object UserAvailabilityHelper {

    /**
     * The response data is cast to UserAvailabilityDto. A different type throws
     * ClassCastException, which becomes an error in the availability stream.
     */
    private fun toUserAvailability(response: OneItemResponse<*>): UserAvailabilityItem {
        return UserAvailabilityItem.fromDto(response.data as UserAvailabilityDto)
    }

    @JvmStatic
    fun getAuthTypeLabel(authType: AuthConfigItem.AuthType): String {
        return when (authType) {
            AuthConfigItem.AuthType.USERNAME -> ResourceIds.auth_type_username
            AuthConfigItem.AuthType.PHONE -> ResourceIds.auth_type_phone
            AuthConfigItem.AuthType.EMAIL -> ResourceIds.auth_type_email
            else -> null
        }?.let { BaseApplication.instance.resources.getString(it) } ?: ""
    }

    fun createDebounceTextChangeListener(
        getText: () -> String,
        runAction: (String) -> Unit
    ): DebounceTextChangeListener {
        return DebounceTextChangeListener(getText, runAction)
    }

    /**
     * Any username type other than MSISDN and EMAIL gets the generic username label.
     */
    fun getUsernameTypeLabel(usernameType: UserAvailabilityItem.Type): String {
        return when (usernameType) {
            UserAvailabilityItem.Type.MSISDN -> ResourceIds.phone_label
            UserAvailabilityItem.Type.EMAIL -> ResourceIds.auth_username_type_email
            else -> ResourceIds.username_label
        }.let { BaseApplication.instance.resources.getString(it) } ?: ""
    }

    /**
     * phoneOrEmail is inserted into the chosen resource string with String.format.
     */
    fun getUsernameHint(usernameType: UserAvailabilityItem.Type, phoneOrEmail: String): String {
        return when (usernameType) {
            UserAvailabilityItem.Type.EMAIL -> ResourceIds.username_hint_login_by_email
            UserAvailabilityItem.Type.MSISDN -> ResourceIds.username_hint_login_by_phone
            else -> ResourceIds.username_hint_login_by_username
        }.let { BaseApplication.instance.resources.getString(it) }.format(phoneOrEmail)
    }

    /**
     * Types other than EMAIL and MSISDN get the generic wrong-username message.
     */
    fun getUsernameErrorMessage(usernameType: UserAvailabilityItem.Type): String {
        return when (usernameType) {
            UserAvailabilityItem.Type.EMAIL -> ResourceIds.wrong_email_format
            UserAvailabilityItem.Type.MSISDN -> ResourceIds.wrong_msisdn_format
            else -> ResourceIds.wrong_username_format
        }.let { BaseApplication.instance.resources.getString(it) } ?: ""
    }

    /**
     * USERNAME shows the phone-or-email hint. NONE and any other type give an empty string.
     */
    fun getAuthTypeHint(authType: AuthConfigItem.AuthType): String {
        return when (authType) {
            AuthConfigItem.AuthType.USERNAME -> ResourceIds.phone_or_email_hint
            AuthConfigItem.AuthType.PHONE -> ResourceIds.phone_hint
            AuthConfigItem.AuthType.EMAIL -> ResourceIds.email_hint
            else -> null
        }?.let { BaseApplication.instance.resources.getString(it) } ?: ""
    }

    /**
     * The password field's hint; with a login type set it names the configured minimum length,
     * e.g. "Password (at least 6 characters)".
     */
    fun getPasswordHint(authType: AuthConfigItem.AuthType): String {
        val res = BaseApplication.instance.resources
        if (authType == AuthConfigItem.AuthType.NONE) return res.getString(ResourceIds.password_hint)
        // The live config supplies the length. minLength both picks the plural form and fills its
        // placeholder.
        val minLength = AuthConfigManager.authConfig.minPasswordLength
        return res.getString(
            ResourceIds.password_hint_min_length,
            res.getQuantityString(R.plurals.minLengthCharacters, minLength, minLength)
        )
    }

    /**
     * Only USERNAME, PHONE and EMAIL have titles. Other types give an empty string.
     */
    fun getAuthTypeTitle(authType: AuthConfigItem.AuthType): String {
        return when (authType) {
            AuthConfigItem.AuthType.USERNAME -> ResourceIds.auth_type_title_username
            AuthConfigItem.AuthType.PHONE -> ResourceIds.auth_type_title_phone
            AuthConfigItem.AuthType.EMAIL -> ResourceIds.auth_type_title_email
            else -> null
        }?.let { BaseApplication.instance.resources.getString(it) } ?: ""
    }

    /**
     * PHONE and EMAIL auth types decide the description directly. Any other auth type, USERNAME
     * included, falls back to the detected username type. For example, USERNAME with MSISDN gives
     * the phone description.
     */
    fun getAuthTypeDescription(authType: AuthConfigItem.AuthType, usernameType: UserAvailabilityItem.Type): String {
        return when (authType) {
            AuthConfigItem.AuthType.PHONE -> ResourceIds.auth_type_phone_description
            AuthConfigItem.AuthType.EMAIL -> ResourceIds.auth_type_email_description
            else -> when (usernameType) {
                UserAvailabilityItem.Type.MSISDN -> ResourceIds.auth_type_phone_description
                UserAvailabilityItem.Type.EMAIL -> ResourceIds.auth_type_email_description
                else -> ResourceIds.auth_type_username_or_email_description
            }
        }.let { BaseApplication.instance.resources.getString(it) } ?: ""
    }

    /**
     * The app name from resources is formatted into the chosen sign-in message.
     */
    fun getAuthPrompt(authType: AuthConfigItem.AuthType): String {
        val res = BaseApplication.instance.resources
        return when (authType) {
            AuthConfigItem.AuthType.EMAIL -> ResourceIds.sign_in_message_email
            AuthConfigItem.AuthType.PHONE -> ResourceIds.sign_in_message_phone
            else -> ResourceIds.sign_in_message
        }.let { res.getString(it) }.format(res.getString(ResourceIds.app_name))
    }

    /**
     * The username is normalized first, so phone logins reach the API as digits only. toSingle
     * expects exactly one emitted item.
     */
    fun checkUsernameAvailability(username: String): Single<UserAvailabilityItem> {
        return ApiAuth()
            .checkUserAvailability(normalizeLogin(username))
            .map { toUserAvailability(it) }
            .toSingle()
    }

    /**
     * True for email with CODE confirmation or phone with SMS confirmation. Phone with CALL
     * confirmation is covered by isCallConfirmation instead.
     */
    fun requiresConfirmationCode(usernameType: UserAvailabilityItem.Type): Boolean {
        return usernameType == UserAvailabilityItem.Type.EMAIL && AuthConfigManager.authConfig.emailConfirmationType == AuthConfigItem.EmailConfirmationType.CODE
                || usernameType == UserAvailabilityItem.Type.MSISDN && AuthConfigManager.authConfig.phoneConfirmationType == AuthConfigItem.PhoneConfirmationType.SMS
    }

    fun isCallConfirmation(usernameType: UserAvailabilityItem.Type): Boolean {
        return usernameType == UserAvailabilityItem.Type.MSISDN && AuthConfigManager.authConfig.phoneConfirmationType == AuthConfigItem.PhoneConfirmationType.CALL
    }

    fun normalizeLogin(login: String): String {
        // With PHONE login, "+7 (900) 123-45-67" becomes "79001234567". Other login types pass
        // through unchanged.
        val needFilterNonNumerics = AuthConfigManager.authConfig.loginType == AuthConfigItem.AuthType.PHONE
        return if (needFilterNonNumerics) login.replace("[^0-9]".toRegex(), "") else login
    }

    fun route(phoneOrEmail: String,
              password: String,
              isChangePhone: Boolean,
              rememberUser: Boolean,
              usernameType: UserAvailabilityItem.Type,
              router: Router) {

        // Call confirmation is checked before code confirmation. If neither applies, no screen is
        // shown.
        if (isCallConfirmation(usernameType)) {
            router.showUserConfirmationCall(phoneOrEmail, password)
        } else if (requiresConfirmationCode(usernameType)) {
            router.showUserConfirmationCode(phoneOrEmail, password, isChangePhone, rememberUser, usernameType)
        }
    }

}
