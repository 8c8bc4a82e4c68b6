/*
 * Maps provider key strings to constants. fromValue does a case-sensitive scan and returns null
 * for a null or unknown key.
 */
package com.talnemex.v3.items

import java.io.Serializable

enum class SocialType(val value: String) : Serializable {
    VK("vkontakte"),
    DEVELOPER("developer"),
    FACEBOOK("facebook"),
    GOOGLE_AUTH2("google_oauth2"),
    ODNOKLASSNIKI("odnoklassniki"),

    TWITTER("twitter");

    companion object {
        fun fromValue(value: String?) = SocialType.values().firstOrNull { it.value == value }
    }
}
