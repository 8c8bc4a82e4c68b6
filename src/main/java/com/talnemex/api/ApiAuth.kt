/*
 * Wraps the unauthenticated auth API: logging in by code, provider URL, token, password or profile
 * switch, registering users and devices, confirming accounts and resetting passwords. Each method
 * fetches the AuthApi from the shared restProvider at call time, so after initRestProvider
 * rebuilds it, later calls use the current base URL. Token requests read the client id and secret
 * from app resources, while account requests send the defaultQuery map. Most methods return lazy
 * Rx types that act only when subscribed. refreshAccessToken and registerDevice2 instead run the
 * request on the calling thread and return its body.
 */
package com.talnemex.api

import com.talnemex.advertisement.identifier.AdvertisingIdHelper
import com.talnemex.analytics.AnalyticEventFactory
import com.talnemex.api.util.ApiUtils
import com.talnemex.api.util.BaseServerResponse
import com.talnemex.api.util.Device
import com.talnemex.api.util.OneItemResponse
import com.talnemex.app.TvApplication
import com.talnemex.data.CodeValidity
import com.talnemex.data.meta.AccessTokenResponse
import com.talnemex.data.meta.DeviceToken
import com.talnemex.kotlin.extensions.rx.checkValid
import com.talnemex.libcommonutils.AnalyticsHelper
import com.talnemex.v3.dto.PasswordResetWithoutConfirmationStatusDto
import com.talnemex.v3.dto.UserAvailabilityDto
import com.talnemex.v3.dto.UserConfirmationStatusDto
import shared.core.resources.R
import app.settings.SettingsHolder
import rx.Completable
import rx.Observable
import rx.Single

class ApiAuth {
    companion object {

        /**
         * Built when the companion is first used, from the base URL held at that moment, and kept
         * until initRestProvider replaces it.
         */
        private var restProvider: Provider<AuthApi> = createRestFactory()

        /**
         * Called only from confirmUser2, after the confirmation request completes.
         */
        private fun sendAccountConfirmedEvent() {
            AnalyticsHelper.sendEvent(AnalyticEventFactory.accountConfirmationEvent())
        }

        private fun createRestFactory(): RetrofitApiClient<AuthApi> {
            return RetrofitApiClient(SettingsHolder.baseUrl.value, ApiClientFactory.getDefaultClient(), AuthApi::class.java)
        }

        /**
         * Read anew from ApiUtils.defQuery at each access rather than cached here.
         */
        private val defaultQuery: MutableMap<String, String>
            get() = ApiUtils.defQuery

        /**
         * A getter, not a stored value, so each request uses whichever provider restProvider holds
         * when the method is called.
         */
        private val unauthorizedRest: AuthApi
            get() = restProvider.get()

        /**
         * Call after the base URL setting changes; Rx sources created before this still hold the
         * old API instance.
         */
        fun initRestProvider() {
            restProvider = createRestFactory()
        }
    }

    fun authorizeByCode(code: String): Single<AccessTokenResponse> {
        val clientId = TvApplication.instance.getString(R.string.client_id)
        val clientSecret = TvApplication.instance.getString(R.string.client_secret)
        // toSingle fails the result if the call ends without emitting exactly one response.
        return unauthorizedRest.getAccessTokenByAuthorizationCode(clientId, clientSecret, code).toSingle()
    }

    fun authorizeByProvider(providerAuthUrl: String): Single<AccessTokenResponse> {
        val clientId = TvApplication.instance.getString(R.string.client_id)
        val clientSecret = TvApplication.instance.getString(R.string.client_secret)
        // Fixed literal strings are sent as the assertion and external uid fields; only the
        // provider URL varies per call.
        val assertion = "assertion"
        val externalUid = "external_uid"
        return unauthorizedRest.requestAccessToken(providerAuthUrl,clientId,clientSecret,assertion,externalUid)
    }

    fun authorizeByToken(username: String, token: String): Single<AccessTokenResponse> {
        val clientId = TvApplication.instance.getString(R.string.client_id)
        val clientSecret = TvApplication.instance.getString(R.string.client_secret)
        // The API takes the token before the username, the reverse of this method's parameter
        // order.
        return unauthorizedRest.loginByMsisdn(clientId, clientSecret, token, username).toSingle()
    }

    fun authorizeUser(username: String, password: String): Single<AccessTokenResponse> {
        val clientId = TvApplication.instance.getString(R.string.client_id)
        val clientSecret = TvApplication.instance.getString(R.string.client_secret)
        return unauthorizedRest.loginWithPassword(username, password, clientId, clientSecret).toSingle()
    }

    fun checkUserAvailability(phoneOrEmail: String): Observable<OneItemResponse<UserAvailabilityDto>> {
        // apply adds the username key to the map defaultQuery returns and passes that same map on,
        // so the query is the default entries plus username.
        val query = defaultQuery.apply { put("username", phoneOrEmail) }

        return unauthorizedRest.checkUsernameAvailability(query)
            .checkValid { it.invalidData() }
    }

    fun checkUserConfirmed(username: String): Observable<OneItemResponse<UserConfirmationStatusDto>> {
        return unauthorizedRest.getConfirmationStatus(defaultQuery, username)
            .checkValid { it.invalidData() }
    }

    /**
     * Converting to Completable drops the response body; the analytics event fires only on
     * completion, so a failed request sends nothing.
     */
    fun confirmUser2(username: String, code: String): Completable {
        return unauthorizedRest.confirmRegistration(defaultQuery, username, code)
            .toSingle()
            .toCompletable()
            .doOnCompleted { sendAccountConfirmedEvent() }
    }

    /**
     * Blocks the calling thread until the server answers; a response without a body makes the !!
     * throw instead of returning.
     */
    fun refreshAccessToken(refreshToken: String): AccessTokenResponse {
        val clientId = TvApplication.instance.getString(R.string.client_id)
        val clientSecret = TvApplication.instance.getString(R.string.client_secret)
        return unauthorizedRest.refreshAccessToken(clientId, clientSecret, refreshToken)
            .execute().body()!!
    }

    fun registerDevice2(): OneItemResponse<DeviceToken> {
        // With no advertising info, the ?. chain leaves ifa null and the device is sent without
        // it.
        val device = Device(ifa = AdvertisingIdHelper.getAdvertisingInfo(TvApplication.instance)?.advertisingId)
        // Synchronous like refreshAccessToken, and a missing body likewise throws.
        return unauthorizedRest.registerDevice(device).execute().body()!!
    }

    fun registerUser(username: String,
                     password: String,
                     agreeToNotifications: Boolean): Single<BaseServerResponse> {
        return unauthorizedRest.registerUser(
            defaultQuery,
            username,
            password,
            agreeToNotifications
        ).toSingle()
    }

    fun resendConfirmation(username: String): Observable<BaseServerResponse> {
        return unauthorizedRest.requestConfirmationCode(defaultQuery, username)
    }

    /**
     * The body is discarded; the caller only learns whether the reset succeeded or failed.
     */
    fun resetPassword(username: String, code: String, password: String): Completable {
        return unauthorizedRest.confirmPasswordReset(defaultQuery, username, code, password)
            .toSingle()
            .toCompletable()
    }

    fun resetPasswordWithoutConfirmation(username: String, password: String): Completable {
        return unauthorizedRest.setPassword(defaultQuery, username, password)
            .toSingle()
            .toCompletable()
    }

    fun sendPassword(username: String): Observable<BaseServerResponse> {
        return unauthorizedRest.requestPasswordReset(defaultQuery, username)
    }

    fun sendPasswordResetCode(username: String): Observable<BaseServerResponse> {
        return unauthorizedRest.requestPasswordResetCode(defaultQuery, username)
    }

    fun switchProfile(profileId: String): Single<AccessTokenResponse> {
        val clientId = TvApplication.instance.getString(R.string.client_id)
        val clientSecret = TvApplication.instance.getString(R.string.client_secret)

        // Sends the access token currently held in AccessTokenStore along with the profile id and
        // client credentials.
        return unauthorizedRest.loginBySameAccount(defaultQuery, profileId, clientId, clientSecret, AccessTokenStore.accessTokenString)
            .toSingle()
    }

    fun validatePasswordResetCall(username: String): Observable<OneItemResponse<PasswordResetWithoutConfirmationStatusDto>> {
        return unauthorizedRest.getPasswordResetWithoutConfirmationStatus(defaultQuery, username)
            .checkValid { it.invalidData() }
    }

    fun validatePasswordResetCode(username: String, code: String): Observable<OneItemResponse<CodeValidity>> {
        return unauthorizedRest.checkPasswordResetCodeValidity(defaultQuery, username, code)
            .checkValid { it.invalidData() }
    }

}
