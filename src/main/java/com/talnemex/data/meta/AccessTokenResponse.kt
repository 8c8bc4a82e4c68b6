package com.talnemex.data.meta

import com.google.gson.annotations.SerializedName

/** The reply of /oauth/token. */
data class AccessTokenResponse(
    @SerializedName("access_token")
    val token: String = "",
    val refreshToken: String? = null,
    val tokenType: String? = null,
    val expiresIn: Long? = null,
    val userId: String? = null
) {
    /** The token pair to store; expiry counts from now. */
    val accessToken: AccessToken
        get() = AccessToken(
            accessToken = token,
            refreshToken = refreshToken,
            expiresAt = expiresIn?.let { System.currentTimeMillis() + it * 1000 },
            userId = userId
        )
}
