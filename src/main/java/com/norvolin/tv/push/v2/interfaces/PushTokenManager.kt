/*
 * Fetches the push token from a provider that can be replaced and stores it in shared preferences.
 * token reads back the stored value, which is null until a fetch succeeds.
 */
package com.norvolin.tv.push.v2.interfaces

import com.talnemex.libcommonutils.PrefsStorage
import com.talnemex.push.fcm.FcmTokenProvider
import com.talnemex.utils.DebugLog

/** Fetches the push token from the provider and keeps the latest one. */
object PushTokenManager {
    private const val TOKEN_KEY = "push_token"

    @JvmStatic
    var tokenProvider: TokenProvider = FcmTokenProvider()

    @JvmStatic
    val token: String?
        get() = PrefsStorage.preferences.getString(TOKEN_KEY, null)

    @JvmStatic
    fun requestToken() {
        tokenProvider.getToken().subscribe(
            { token ->
                DebugLog.d(this, "push token received")
                // A new token overwrites the stored one; on error the earlier token stays stored.
                PrefsStorage.preferences.edit().putString(TOKEN_KEY, token).apply()
            },
            { error -> DebugLog.logException(this, error) }
        )
    }
}
