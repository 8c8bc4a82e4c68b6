/*
 * Drives an ad page shown in an ExtendedWebView, both from the state the host passes to setState
 * and from events the page posts back. setState stores the state and reacts to it. A non-Playing
 * state hides the view, unloads it and hides the container. A Playing state has its visibility,
 * URL and maximize/minimize synced, with URL and size sent only when they differ from the previous
 * Playing state. The page reaches this class through the adHost bridge, and its events are routed
 * on the UI thread to the current Playing state's callbacks, to link handling or to pause/resume.
 * Pause and resume are sent as javascript: URLs and mirrored in the state's isPaused flag through
 * copies.
 */
package com.talnemex.ad

import android.view.View
import android.webkit.JavascriptInterface
import com.google.gson.Gson
import com.talnemex.analytics.AnalyticEventFactory
import com.talnemex.analytics.AnalyticsTracker
import com.talnemex.externallink.UrlContentHelper
import com.talnemex.kotlin.extensions.view.isVisible
import com.talnemex.kotlin.extensions.view.setInvisible
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.libcommonutils.AnalyticsHelper
import com.talnemex.libcommonutils.ThreadUtils
import com.talnemex.utils.DebugLog
import com.talnemex.utils.lifecycle.ActivityHolder
import com.talnemex.v3.navigation.Router
import com.talnemex.widgets.ExtendedWebView

/**
 * Holds the web view, which is used for display ad. Handles events and transitions
 */

class AdWebPlayerHolder(
        private val router: Router,
    private val webView: ExtendedWebView,
    private val container: View?,
    private val showOnActive: Boolean
) {
    /**
     * Null until the first setState; callIfActive drops every callback unless this is Playing.
     */
    private var state: AdPlayerState? = null

    /**
     * Registered as adHost; WebView calls its methods off the UI thread, so view work here is
     * posted or dispatched.
     */
    inner class JsInterface {
        private val gson = Gson()

        @JavascriptInterface
        fun getParams(): String? {
            // Without showOnActive, the page's params request is what first reveals the web view.
            if (!showOnActive) {
                webView.post { showWebView() }
            }
            try {
                // When not Playing, params is null and Gson serializes it as the JSON literal
                // null.
                val params = (state as? AdPlayerState.Playing)?.params
                val result = gson.toJson(params)
                callIfActive { it.onParamsRequested() }
                return result
            } catch (exception: Exception) {
                DebugLog.logException(this@JsInterface, exception)
                callIfActive { it.onFinished() }
                return null
            }
        }

        @JavascriptInterface
        fun postEvent(event: String?, data: String?) {
            DebugLog.log(this, "postEvent", event, data)
            // Malformed data is logged and the event is still dispatched with a null AdUrl, so
            // non-click events keep working.
            val adUrl = try {
                data?.let { gson.fromJson(it, AdUrl::class.java) }
            } catch (ex: Exception) {
                DebugLog.logException(this, ex)
                null
            }
            dispatchAdEvent(event, adUrl)
        }
    }

    init {
        with(webView) {
            // A page load error ends the ad.
            setErrorLoadingCallback { callIfActive { it.onFinished() } }
            // Returning true makes every navigation inside the view go through handleRedirect
            // instead of loading there, opened without forcing the external browser.
            setShouldOverrideUrlLoadingCallback {
                handleRedirect(it, false)
                true
            }
            addJavascriptInterface(JsInterface(), "adHost")
        }
    }

    private fun callIfActive(block: (AdPlayerState.Playing) -> Unit) {
        (state as? AdPlayerState.Playing)?.let(block)
    }

    private fun handleRedirect(url: String, shouldOpenInExternalBrowser: Boolean) {
        // With no current activity nothing happens, not even the pause; otherwise the ad pauses
        // before the link opens, and both link kinds log the same ad-open and preroll deeplink
        // events.
        ActivityHolder.currentActivity()
            ?.let { activity ->
                pauseAd()
                UrlContentHelper.showContentByUrl(
                    activity,
                    url,
                    shouldOpenInExternalBrowser,
                    onLaunchWeblink = {
                        AnalyticsHelper.sendEvent(AnalyticEventFactory.adOpenEvent())
                        AnalyticsTracker.sendDeepLinkEvent(
                            "Deeplink",
                            "preroll",
                            it
                        )
                    },
                    onLaunchDeeplink = {
                        AnalyticsHelper.sendEvent(AnalyticEventFactory.adOpenEvent())
                        AnalyticsTracker.sendDeepLinkEvent(
                            "Deeplink",
                            "preroll",
                            it
                        )
                    }
                )
            }
    }

    private fun dispatchAdEvent(type: String?, params: AdUrl?) {
        // Bridge calls arrive off the UI thread, so handling is moved onto it.
        ThreadUtils.runOnUiThread {
            // Null or unknown event names are ignored; adClick without a url does nothing, and a
            // missing useExternalBrowser means false.
            when (type) {
                "adError" -> callIfActive { it.onFinished() }
                "adClick" -> params?.url?.let { handleRedirect(it, params?.useExternalBrowser ?: false) }
                "disableAdsClick" -> {
                    // Paused before the disable-ads screen opens so the ad does not keep playing
                    // behind it.
                    pauseAd()
                    router.showDisableAds()
                }
                "adFinished" -> {
                    AnalyticsHelper.sendEvent(AnalyticEventFactory.adCloseEvent())
                    callIfActive { it.onFinished() }
                }
                "adItemFinished" -> callIfActive { it.onItemEnded() }
                "adItemError" -> callIfActive { it.onItemEnded() }
                "adItemStarted" -> callIfActive { it.onPlaying() }
                "assistedAutoplay" -> resumeAd()
            }
        }
    }

    private fun pauseAd() {
        val currentState = state as? AdPlayerState.Playing
        // Acts only on an unpaused Playing state, so repeated calls send a single pause script.
        if (currentState != null && !currentState.isPaused) {
            DebugLog.logDebug(this, "pauseAd")
            webView.loadUrl("javascript:window.adClient.pause();")
            setState(currentState.copy(isPaused = true))
        }
    }

    private fun resumeAd(): Boolean {
        val currentState = state
        // Returns whether the state is Playing; the resume script and showWebView run even when
        // not paused, but onPlaying and the state copy happen only on a paused-to-playing
        // transition.
        return if (currentState is AdPlayerState.Playing) {
            webView.loadUrl("javascript:window.adClient.resume();")
            showWebView()
            if (currentState.isPaused) {
                currentState.onPlaying()
                setState(currentState.copy(isPaused = false))
            }
            true
        } else {
            false
        }
    }

    private fun showWebView() {
        // The guard keeps focus requests and logging to once per reveal.
        if (!webView.isVisible) {
            DebugLog.logDebug(this, "showWebView")
            webView.setVisible(true)
            webView.requestFocus()
        }
    }

    fun pauseOrStop() {
        val currentState = state as? AdPlayerState.Playing
        // Called by the host: no Playing state or a hidden ad goes fully to Idle, while a visible
        // ad is only paused so resume can continue it.
        if (currentState == null || currentState.isHidden) {
            stopAd()
        } else {
            pauseAd()
        }
    }

    private fun stopAd() {
        DebugLog.logDebug(this, "stopAd -> update(AdPlayerState.Idle())")
        // setState does the hiding and unloading for Idle.
        setState(AdPlayerState.Idle())
    }

    fun resume() {
        resumeAd()
    }

    fun setState(state: AdPlayerState) {
        // An equal state returns early, so reapplying the same state sends no scripts and reloads
        // nothing.
        if (this.state == state) {
            return
        }

        state.also {
            val oldState = this.state
            this.state = it
            val playingState = it as? AdPlayerState.Playing
            DebugLog.log(this, it)
            if (playingState == null) {
                webView.setInvisible(true)
                webView.setUrl(null)
                container?.setVisible(false)
            } else {
                // Diffing against the previous Playing state means a copy that changes only
                // isPaused neither reloads the URL nor resends maximize/minimize.
                val previousState = oldState as? AdPlayerState.Playing
                // Without showOnActive, visibility is left to getParams and resumeAd revealing the
                // view.
                if (showOnActive) {
                    if (playingState.isHidden) {
                        webView.setInvisible(true)
                    } else {
                        showWebView()
                    }
                }
                // The container is shown exactly while the ad is hidden.
                container?.setVisible(playingState.isHidden)
                if (previousState?.url != playingState.url) {
                    webView.setUrl(playingState.url)
                }
                if (previousState?.isMaximized != playingState.isMaximized) {
                    webView.loadUrl(if (playingState.isMaximized) "javascript:window.adClient.maximize();" else "javascript:window.adClient.minimize();")
                }
            }
        }
    }
}
