/*
 * Adds device and user credentials to outgoing requests and, as the OkHttp authenticator, decides
 * whether a request rejected with 401 is retried. intercept stamps the headers on each request.
 * authenticate reads the error body and lets shouldRetry reset the device token or refresh the
 * access token. It then returns the request rebuilt with fresh headers, or null to give up.
 */
package com.talnemex.api

import com.talnemex.api.util.ApiUtils
import com.talnemex.api.util.BaseServerResponse
import com.talnemex.utils.AuthEventSender
import com.talnemex.utils.DebugLog
import java.util.concurrent.TimeUnit
import okhttp3.Authenticator
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

object TokenAuthenticator : Authenticator, Interceptor {

    private var lastRefreshTime = 0L

    override fun intercept(chain: Interceptor.Chain): Response = chain.run {
        proceed(addAuthHeaders(request()))
    }

    override fun authenticate(route: Route?, response: Response): Request? = try {
        // Any parse or refresh failure is logged and gives null, so OkHttp stops and returns the
        // failed response.
        ApiUtils.GSON.fromJson(response.body()!!.charStream(), BaseServerResponse::class.java)?.let {
            if (shouldRetry(it, response.request().header("Access-Token"))) {
                addAuthHeaders(response.request())
            } else {
                null
            }
        }
    } catch (e: Throwable) {
        DebugLog.logException(this, e)
        null
    }

    private fun addAuthHeaders(request: Request): Request = request.newBuilder().apply {
        // Absent values are skipped, so a request made before login carries no Access-Token;
        // getDeviceTokenString may register the device first.
        DeviceInfo.getDeviceTokenString()?.let { header("Device-Token", it) }
        AccessTokenStore.accessTokenString?.let { header("Access-Token", it) }
        header("Device-Id", DeviceInfo.getDeviceId2())
    }.build()

    private fun shouldRetry(response: BaseServerResponse, usedToken: String?): Boolean {
        val isDeviceErrorHandled =
            if (response.hasError("device_authentication_required")
                || response.hasError("invalid_device_token")
            ) {
                DeviceInfo.clearDeviceToken()
                // Retry request if device token is still available
                DeviceInfo.getDeviceTokenData() != null
            } else false

        // A retry is wanted if the device error was handled or if the stored token now differs
        // from the one sent, for example because another thread refreshed it.
        val isTokenErrorHandled = if (response.hasError("invalid_access_token")) {
            invalidateAccessToken(usedToken)
            // Retry request if token is changed (it could be updated from invalidateAccessToken method)
            isDeviceErrorHandled || (AccessTokenStore.accessTokenString?.let {
                it != usedToken
            } ?: false)
        } else false

        // A user-authentication error overrides both flags: an auth event is sent and no retry
        // happens.
        return if (response.hasError("user_authentication_required") && AccessTokenStore.isAuthEnabled()) {
            AuthEventSender.sendSecondaryEvent()
            // Do not retry the request when user authentication is required
            false
        } else {
            isDeviceErrorHandled || isTokenErrorHandled
        }
    }

    private fun invalidateAccessToken(usedToken: String?) {
        AccessTokenStore.accessTokenString?.also { currentToken ->
            if (usedToken.isNullOrEmpty() || usedToken.equals(currentToken)) {
                refreshAccessToken()
            }
        }
    }

    @Synchronized
    private fun refreshAccessToken() {
        val interval = TimeUnit.MINUTES.toMillis(1)
        // Refresh the token at most once per interval
        if (System.currentTimeMillis() - lastRefreshTime > interval) {
            try {
                val oldToken = AccessTokenStore.accessTokenData
                val response = ApiAuth().refreshAccessToken(oldToken?.refreshToken ?: "")
                AccessTokenStore.saveTokenResponse(response)
                lastRefreshTime = System.currentTimeMillis()
            } catch (e: Throwable) {
                val isAuthErrorStatus = { error: Throwable? -> error is ApiError && error.hasStatus(401) }
                DebugLog.logException(this, e)
                // A 401 may arrive as the thrown ApiError or as its cause, and either one clears
                // the stored token; other failures leave the timestamp unchanged, so a later
                // rejection can try again.
                if (isAuthErrorStatus(e) || isAuthErrorStatus(e.cause)) {
                    AccessTokenStore.clearAccessToken()
                    AuthEventSender.sendSecondaryEvent()
                }
            }
        }
    }
}
