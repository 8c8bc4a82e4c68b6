package com.talnemex.v3.dto.configs

import java.io.Serializable

/**
 * The startup config (/v1/client_configs/startup): which sign-in form to show ("default" or
 * "implicit"), which identifier it asks for ("phone", "email", "phone_or_email") and whether a
 * password is needed, how a new e-mail ("none", "code") or phone ("none", "sms", "call") is confirmed,
 * whether signing in by the operator's number is offered and the social logins ("vkontakte", ...).
 */
data class AuthConfigDto(
    val loginFormType: String? = null,
    val authType: String? = null,
    val passwordRequired: Boolean? = null,
    val emailConfirmationType: String? = null,
    val phoneConfirmationType: String? = null,
    val msisdnAuthEnabled: Boolean? = null,
    val oauthProviders: List<String>? = null
) : Serializable
