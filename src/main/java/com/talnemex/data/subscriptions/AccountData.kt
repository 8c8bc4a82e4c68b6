package com.talnemex.data.subscriptions

/** The account: contact data and address. */
data class AccountData(
    val id: String = "",
    val name: String? = null,
    val login: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val addressCountry: String? = null,
    val addressPostcode: String? = null,
    val addressStreet: String? = null,
    val addressCity: String? = null
)
