/*
 * Runs each sign-in, sign-up and profile-switch flow as a lazy Rx chain that does nothing until
 * subscribed. Each login method requests a token through ApiAuth, sends a success or failure login
 * event, then passes the response to handleAuthorizationResponse. That step saves the token,
 * resets cached pages and profiles, checks that a token was stored, registers the device model,
 * loads and tracks the current profile, and finally checks availability. signUp only registers the
 * account and does not sign in, while switchProfile reuses the same token handling.
 */
package com.talnemex.features.auth

import app.navigation.PageRouter
import com.talnemex.analytics.AnalyticsTracker
import com.talnemex.analytics.AuthType
import com.talnemex.analytics.AnalyticEventFactory.loginEvent
import com.talnemex.analytics.AnalyticEventFactory.registrationEvent
import com.talnemex.analytics.socialToAuthType
import com.talnemex.analytics.toAuthType
import com.talnemex.api.AccessTokenStore
import com.talnemex.api.Api
import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiUser
import com.talnemex.app.AppConstants
import com.talnemex.cache.ApiDefinedPagesCache
import com.talnemex.cache.ProfileCache
import com.talnemex.data.meta.AccessTokenResponse
import com.talnemex.iotmppdata.IotApi
import com.talnemex.iotmppdata.data.IotUserItem
import com.talnemex.kotlin.extensions.rx.flowAsObservable
import com.talnemex.libcommonutils.Analytics
import com.talnemex.utils.AuthConfigManager
import com.talnemex.utils.Log
import com.talnemex.v3.entities.SecurityManager
import com.talnemex.v3.items.ProfileItem
import com.talnemex.v3.items.SocialType
import com.talnemex.v3.items.UserAvailabilityItem
import kotlinx.coroutines.flow.flow
import rx.Completable
import rx.Single

object AuthManager {
    fun loginByMsisdn(phone: String, token: String): Completable =
        ApiAuth().authorizeByToken(phone, token)
            .handleAnalyticsLogin(AuthType.MSISDN)
            .handleAuthorizationResponse()

    fun signInByPassword(
        phoneOrEmail: String,
        password: String,
        usernameType: UserAvailabilityItem.Type? = null
    ): Completable {
        // The analytics type comes from the configured loginType, refined by the optional
        // usernameType and the entered value.
        val authType = AuthConfigManager.authConfig
            .loginType
            .toAuthType(usernameType, phoneOrEmail)

        // Through andThen, the IoT sign-in starts only after the whole main authorization chain
        // completes.
        return ApiAuth().authorizeUser(phoneOrEmail, password)
            .handleAnalyticsLogin(authType)
            .handleAuthorizationResponse().andThen(
                // Also signs the user in to the IoT backend
                flowAsObservable<Unit> {
                    flow { IotApi.User.signInOrUp(IotUserItem(phoneOrEmail, password)) }
                }.toCompletable()
            )
    }

    fun loginByOperator(providerAuthUrl: String): Completable =
        ApiAuth().authorizeByProvider(providerAuthUrl)
            .handleAnalyticsLogin(AuthType.OPERATOR)
            .handleAuthorizationResponse()

    fun loginBySocial(type: SocialType?, code: String): Completable =
        ApiAuth().authorizeByCode(code)
            .handleAnalyticsLogin(type?.socialToAuthType ?: AuthType.SOCIAL)
            .handleAuthorizationResponse(type)

    fun signUp(
        phoneOrEmail: String,
        password: String,
        usernameType: UserAvailabilityItem.Type?,
        agreeToNotifications: Boolean
    ): Completable {
        Log.debugFor(this, "signUp() phoneOrEmail=$phoneOrEmail")
        // This event is sent when signUp is called, before the returned Completable is subscribed,
        // and it uses authConfig.authType rather than loginType.
        Analytics.sendEvent(
            registrationEvent(
                AuthConfigManager.authConfig.authType.toAuthType(
                    usernameType,
                    phoneOrEmail
                )
            )
        )
        return ApiAuth()
            .registerUser(phoneOrEmail, password, agreeToNotifications)
            .toCompletable()
            .doOnCompleted { AnalyticsTracker.trackAccountCreation() }
    }

    /**
     * A profile that is already current completes at once, with no request and no cache reset.
     */
    fun switchProfile(profile: ProfileItem): Completable = if (profile.isCurrent) {
        Completable.complete()
    } else {
        ApiAuth().switchProfile(profile.id)
            .map { response -> handleAccessToken(response) }
            .flatMap { ProfileCache.getCurrentProfile() }
            .doOnSuccess {
                // Security state is invalidated only after the new profile has loaded with the new
                // token.
                SecurityManager.invalidateSecurity()
                AnalyticsTracker.trackLogin(it?.trackingId)
            }
            .toCompletable()
    }

    /**
     * This is applied before handleAuthorizationResponse, so only errors from the token request
     * itself produce a failed login event; later steps such as the missing-token check do not.
     */
    private fun Single<AccessTokenResponse>.handleAnalyticsLogin(type: AuthType): Single<AccessTokenResponse> =
        this
            .doOnError { Analytics.sendEvent(loginEvent(type, false)) }
            .doOnSuccess { Analytics.sendEvent(loginEvent(type, true)) }

    /**
     * The order matters: the token must be saved before failIfNotAuthorized reads the store, and
     * the caches must be reset before getCurrentProfile, so the profile is fetched fresh for the
     * new session.
     */
    private fun Single<AccessTokenResponse>.handleAuthorizationResponse(socialType: SocialType? = null): Completable =
        this
            .doOnSuccess { handleAccessToken(it) }
            .doOnSuccess { failIfNotAuthorized() }
            .flatMap { ApiUser().registerDeviceModel() }
            .flatMap { ProfileCache.getCurrentProfile().doOnSuccess { profile -> AnalyticsTracker.trackLogin(profile?.trackingId, socialType) } }
            .flatMap {
                // An unavailable result opens the geo-restriction page but does not fail the
                // chain, so the Completable still completes.
                Api().checkForAvailability()
                    .map { it.data.available }
                    .doOnSuccess { if (!it) PageRouter.showPage(AppConstants.GEO_RESTRICT) }
            }
            .toCompletable()

    /**
     * Clearing both caches here stops reads made after the token change from returning data cached
     * under the previous session or profile.
     */
    private fun handleAccessToken(response: AccessTokenResponse) {
        AccessTokenStore.saveTokenResponse(response)
        ApiDefinedPagesCache.reset()
        ProfileCache.reset()
    }

    private fun failIfNotAuthorized() {
        // Because this exception is thrown inside doOnSuccess, Rx turns it into an onError, and
        // the later steps are skipped.
        if (!AccessTokenStore.hasAccessToken()) throw Exception("Response without access_token")
    }
}
