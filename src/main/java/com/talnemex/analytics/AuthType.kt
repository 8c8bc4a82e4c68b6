package com.talnemex.analytics

/** How the user signed in or registered, as reported to analytics. */
enum class AuthType(val value: String) {
    INTERNAL("internal"),
    MSISDN("msisdn"),
    EMAIL("email"),
    SOCIAL("social"),
    FACEBOOK("facebook"),
    VK("vk"),
    OPERATOR("operator")
}
