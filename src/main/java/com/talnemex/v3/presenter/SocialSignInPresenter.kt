/*
 * Runs a web-based social sign-in. On attach it builds an authorization URL from server settings
 * and resources and tells the view to load it. Each redirect the view reports goes through
 * handleRedirectUrl. A redirect is recognized when its authority matches SOCIAL_AUTH_URI, and its
 * success flag, code and message are read from the query. A successful code is exchanged through
 * AuthManager, which closes the view on completion. A bound connection presenter mirrors online
 * and offline state to the view.
 */
package com.talnemex.v3.presenter

import android.net.Uri
import com.talnemex.smartphone.ResourceIds
import app.settings.SettingsHolder
import com.talnemex.features.auth.AuthManager
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.utils.DebugLog
import com.talnemex.v3.contract.SocialSignInContract
import com.talnemex.v3.contract.SocialSignInRedirectHandler
import com.talnemex.v3.items.SocialType

class SocialSignInPresenter(private val socialType: SocialType?) :
    MvpPresenter<SocialSignInContract>(),
    SocialSignInRedirectHandler {


    init {
        // This child has no UI of its own and only pushes connection changes to the view as an
        // online flag.
        bindChildNoUi(
            ConnectionPresenter(
                onRestored = { view?.setOnlineState(true) },
                onDropped = { view?.setOnlineState(false) }
            )
        )
    }

    private fun authorizeByCode(code: String) {
        // Errors show the error state and completion closes the screen. Both reach the view
        // through a null-safe call, so nothing happens without a view.
        AuthManager.also { authManager ->
            runWhenAlive(
                authManager.loginBySocial(socialType, code)
                    .toTask(
                        onError = { view?.showError() },
                        onComplete = { view?.close() },
                        key = authManager
                    )
            )
        }
    }

    private fun buildAuthUrl(): String{
        // A null socialType yields an empty string. onViewAttached only calls this when socialType
        // is set. The origin parameter is the same URI that handleRedirectUrl matches against.
        return socialType?.let {
            with(resources) {
                Uri.parse(SettingsHolder.serverSettings.value)
                    .buildUpon()
                    .appendEncodedPath(getString(ResourceIds.socialAuthPath))
                    .appendEncodedPath(socialType.value)
                    .appendQueryParameter("rosing_client_id", getString(ResourceIds.clientId))
                    .appendQueryParameter("client_version", getString(ResourceIds.clientVersion))
                    .appendQueryParameter("origin", SOCIAL_AUTH_URI + "")
                    .build().toString()
            }
        } ?: ""
    }

    override fun handleRedirectUrl(url: String): Boolean{
        val authUrl =  Uri.parse(SOCIAL_AUTH_URI + "")
        val parsedUrl = Uri.parse(url)
        // Only the authority is compared, so a different scheme or path on that host still counts
        // as a match.
        val urlsAreSame = parsedUrl.authority == authUrl.authority
        // Reads the query parameter named by key and falls back to default when it is absent.
        fun String.extractFromParsedUrlOrDefault(key: String, default: String) = parsedUrl.getQueryParameter(key) ?: default

        if (urlsAreSame) {
            val message = SOCIAL_AUTH_MESSAGE_PARAM.extractFromParsedUrlOrDefault(SOCIAL_AUTH_MESSAGE_PARAM, "")
            val code = SOCIAL_AUTH_CODE_PARAM.extractFromParsedUrlOrDefault( SOCIAL_AUTH_CODE_PARAM, "")
            // A missing flag counts as false. Android treats "false" and "0" as false and any
            // other value as true, so success=1 gives true.
            val success = parsedUrl.getBooleanQueryParameter(SOCIAL_AUTH_SUCCESS_PARAM, false)

            DebugLog.e(this, "success =", success, "message =", message)
            if (success) {
                // If the code parameter is absent, an empty code is passed on as is.
                authorizeByCode(code)
            } else {
                // Only these two messages get a warning log, but every failure shows the error.
                when (message) {
                    INVALID_CLIENT_ERROR, OAUTH_FAILED_ERROR ->
                        DebugLog.w(this, message, "occurred while sign in with", socialType)
                }

                view?.showError()
            }
        }

        // Returns true for any URL on the matching authority, whether or not sign-in succeeded,
        // and false for all others, which are otherwise left untouched.
        return urlsAreSame
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // With no social type there is no URL to load, so an error is shown instead.
        if (socialType != null) {
            view?.loadUrl(buildAuthUrl())
        }else{
            view?.showError()
        }
    }

    companion object {
        private const val SOCIAL_AUTH_URI = "https://social.finish.page"
        private const val SOCIAL_AUTH_MESSAGE_PARAM = "social_auth_message"
        private const val SOCIAL_AUTH_CODE_PARAM = "social_auth_code"
        private const val SOCIAL_AUTH_SUCCESS_PARAM = "social_auth_success"
        private const val INVALID_CLIENT_ERROR = "missing_rosing_client_id_param"
        private const val OAUTH_FAILED_ERROR = "oauth_failed"
    }
}
