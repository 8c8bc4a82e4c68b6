package com.talnemex.v3.items

import android.content.res.Resources
import com.talnemex.v3.dto.configs.AuthConfigDto
import java.io.Serializable

/**
 * How users sign in and sign up: the login form, the kind of login, how phones and e-mails are
 * confirmed, password limits and social logins.
 */
data class AuthConfigItem(
    val loginFormType: LoginFormType,
    val phoneConfirmationType: PhoneConfirmationType,
    val confirmationPattern: String?,
    val emailConfirmationType: EmailConfirmationType,
    val minPasswordLength: Int,
    val maxPasswordLength: Int,
    val isPasswordRestorationEnabled: Boolean,
    val signInUsingGsmText: String,
    val isTermsLinkRequired: Boolean,
    val isRegistrationDisabled: Boolean,
    val socialLoginTypes: List<SocialType>,
    val authType: AuthType,
    val loginType: AuthType,
    val defaultLogin: String,
    val usernameRegexp: String?,
    val usernameRegexpError: String?,
    val smsProviderText: String,
    val termsUrl: String,
    val privacyUrl: String,
    val smsText: String,
    /** The shortest login, less the phone prefix, whose availability is asked. */
    val minLength: Int = 1,
    /** Phone number users call to confirm a password reset; empty when the config names none. */
    val supportPhone: String = "",
    /** Shown when signing in by the operator's number fails. */
    val msisdnErrorMessage: String = "",
    /** Whether signing in by the operator's number (msisdn) is offered. */
    val msisdnAuthEnabled: Boolean = false,
    /** Texts (HTML) over the sign-in form. */
    val infoHtml: String = "",
    val titleHtml: String = "",
    /** A notice shown with the form; empty when there is none. */
    val message: String = ""
) : Serializable {

    /** The kind of login a user signs in with. */
    enum class AuthType {
        NONE,
        PHONE,
        EMAIL,
        USERNAME
    }

    /** IMPLICIT signs in or up on one screen, EXPLICIT has separate ones. */
    enum class LoginFormType {
        IMPLICIT,
        EXPLICIT,
        SOCIAL_ONLY
    }

    enum class PhoneConfirmationType {
        NONE,
        SMS,
        CALL
    }

    enum class EmailConfirmationType {
        NONE,
        CODE
    }

    companion object {
        const val passwordMinLength = 6
        const val passwordMaxLength = 32

        val DEFAULT = AuthConfigItem(
            loginFormType = LoginFormType.EXPLICIT,
            phoneConfirmationType = PhoneConfirmationType.NONE,
            confirmationPattern = null,
            emailConfirmationType = EmailConfirmationType.NONE,
            minPasswordLength = passwordMinLength,
            maxPasswordLength = passwordMaxLength,
            isPasswordRestorationEnabled = true,
            signInUsingGsmText = "",
            isTermsLinkRequired = false,
            isRegistrationDisabled = false,
            socialLoginTypes = emptyList(),
            authType = AuthType.EMAIL,
            loginType = AuthType.EMAIL,
            defaultLogin = "",
            usernameRegexp = null,
            usernameRegexpError = null,
            smsProviderText = "",
            termsUrl = "",
            privacyUrl = "",
            smsText = ""
        )

        /** Values the endpoint does not send keep those of DEFAULT. */
        fun fromDto(dto: AuthConfigDto, resources: Resources): AuthConfigItem {
            val authType = when (dto.authType) {
                "phone", "msisdn" -> AuthType.PHONE
                "email" -> AuthType.EMAIL
                "username" -> AuthType.USERNAME
                "none" -> AuthType.NONE
                else -> DEFAULT.authType
            }
            return DEFAULT.copy(
                loginFormType = when (dto.loginFormType) {
                    "implicit" -> LoginFormType.IMPLICIT
                    "social_only" -> LoginFormType.SOCIAL_ONLY
                    "explicit" -> LoginFormType.EXPLICIT
                    else -> DEFAULT.loginFormType
                },
                emailConfirmationType = when (dto.emailConfirmationType) {
                    "code" -> EmailConfirmationType.CODE
                    "none" -> EmailConfirmationType.NONE
                    else -> DEFAULT.emailConfirmationType
                },
                phoneConfirmationType = when (dto.phoneConfirmationType) {
                    "sms" -> PhoneConfirmationType.SMS
                    "call" -> PhoneConfirmationType.CALL
                    "none" -> PhoneConfirmationType.NONE
                    else -> DEFAULT.phoneConfirmationType
                },
                authType = authType,
                loginType = authType,
                msisdnAuthEnabled = dto.msisdnAuthEnabled ?: DEFAULT.msisdnAuthEnabled,
                socialLoginTypes = dto.oauthProviders?.mapNotNull { SocialType.fromValue(it) } ?: DEFAULT.socialLoginTypes
            )
        }
    }
}
