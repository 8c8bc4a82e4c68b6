package com.talnemex.data

/** A profile (user) of the account. */
data class ProfileData(
    val id: String = "",
    val name: String? = null,
    val gender: String? = null,
    val birthdate: String? = null,
    val allowedContent: String? = null,
    val kids: Boolean? = null,
    val current: Boolean? = null,
    val main: Boolean? = null,
    val metadata: Map<String, String>? = null,
    val avatar: AvatarData? = null,
    /** The account's login (a phone number or an e-mail). */
    val username: String? = null
)
