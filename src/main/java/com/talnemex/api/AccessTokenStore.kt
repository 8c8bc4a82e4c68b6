/*
 * Holds the user's access token in memory, loaded once from shared preferences and written back on
 * each change. storeAccessToken is the only write path: clearAccessToken and saveTokenResponse
 * both go through it. It persists the token, swaps the volatile field and then asks
 * UserChangeNotifier to refresh the user. Readers take the field without locking.
 */
package com.talnemex.api

import com.talnemex.smartphone.BoolIds
import com.talnemex.app.TvApplication
import com.talnemex.cache.ProfileCache
import com.talnemex.data.meta.AccessToken
import com.talnemex.data.meta.AccessTokenResponse
import com.talnemex.utils.DebugLog
import com.talnemex.utils.UserChangeNotifier
import java.io.IOException

object AccessTokenStore {

    @Volatile
    private var accessToken: AccessToken? = AccessToken.readFromSharedPreferences(TvApplication.instance)

    val accessTokenData: AccessToken?
        get() = accessToken

    val accessTokenString: String?
        get() = accessToken?.accessToken

    val userId: String?
        get() = accessToken?.userId

    private fun storeAccessToken(token: AccessToken?) {
        // This unlocked exit skips unchanged tokens; the check repeats inside the lock because
        // another thread may have stored the same token meanwhile.
        if (token == accessToken) return

        synchronized(this) {
            if (token == accessToken) return

            // Clearing the token also evicts the authenticated client's HTTP cache; an IOException
            // there is only logged, and the token is still cleared.
            if (token == null) {
                try {
                    ApiClientFactory.getAuthenticatedClient().cache()?.evictAll()
                } catch (e: IOException) {
                    DebugLog.logError(this, e)
                }
            }

            AccessToken.saveToSharedPreferences(token)
            accessToken = token
        }
        // Update the user's state after the change of the access token
        UserChangeNotifier.getInstance().refreshUserAsync()
    }

    fun isAuthEnabled(): Boolean {
        return TvApplication.instance.resources.getBoolean(BoolIds.auth_enabled)
    }

    fun hasAccessToken(): Boolean {
        return accessToken != null
    }

    fun needsLogin(): Boolean {
        return isAuthEnabled() && !hasAccessToken()
    }

    val profileId: String?
        get() = ProfileCache.getCachedProfile()?.id

    fun clearAccessToken() {
        storeAccessToken(null)
    }

    fun saveTokenResponse(response: AccessTokenResponse) {
        storeAccessToken(response.accessToken)
    }
}
