package com.talnemex.api

/** Whether a user is signed in, and whether this build needs one to be. */
object UserInfo {
    val isAuthorized: Boolean
        get() = AccessTokenStore.hasAccessToken()

    val isNeedAuth: Boolean
        get() = AccessTokenStore.needsLogin()
}
