/*
 * Decides how a URL string is opened from an Activity. The options are a Custom Tab, an external
 * app through a VIEW intent, the in-app WebViewActivity, or a parsed intent or store link. Public
 * entry points parse the string with Uri.parse and branch on whether its scheme is http or https.
 * Non-web links go through openDeeplink, which tries the parsed intent, then a browser fallback
 * page in the WebView, then a market page. The shared userAgent field is read by WebViewActivity
 * while it configures its WebView, so it only takes effect if set before that activity is created.
 */
package com.talnemex.externallink

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.webkit.WebView
import java.net.URISyntaxException
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import com.talnemex.utils.DebugLog
import com.talnemex.utils.ErrorReporter
import com.talnemex.utils.Log

object UrlContentHelper {
    var userAgent: String? = null
    private val schemes = setOf("http", "https")

    /**
     * Every VIEW intent started here carries these flags; NO_HISTORY keeps the launched activity
     * off the back stack once the user leaves it.
     */
    private fun buildViewIntent(uri: Uri) =
        Intent(Intent.ACTION_VIEW, uri).setFlags(
            Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_FROM_BACKGROUND
        )

    /**
     * True when the package manager lists at least one activity for the intent; the list is walked
     * only to log package names while debug logging is enabled.
     */
    private fun canResolveActivity(activity: Activity, intent: Intent): Boolean {
        val tag = UrlContentHelper::class.java.name
        if (DebugLog.isEnabled()) {
            DebugLog.verbose(tag, "Query Activities for: ${intent.action}, ${intent.categories}")
        }
        return activity.packageManager.queryIntentActivities(intent, 0)
            .also { list ->
                if (DebugLog.isEnabled()) {
                    list.forEach {
                        if (DebugLog.isEnabled()) {
                            DebugLog.verbose(tag, "found: ${it.activityInfo.packageName}")
                        }
                    }
                }
            }
            .isNotEmpty()
    }

    /**
     * The scheme must equal "http" or "https" exactly; a URL with no scheme gives false.
     */
    private fun isHttpScheme(uri: Uri) = uri.scheme?.let { it.isNotEmpty() && schemes.contains(it) } == true

    private fun canOpenExternally(activity: Activity, uri: Uri): Boolean {
        // Leanback (TV) devices never hand web links to an external app
        val disableExternalLinks = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                activity.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
        // Non-web schemes return false here even if an app could handle them, so showContentByUrl
        // falls through to its later branches.
        if (disableExternalLinks || !isHttpScheme(uri)) return false
        val viewIntent = buildViewIntent(uri)
        return canResolveActivity(activity, viewIntent)
    }

    fun isHttpUrl(url: String) = isHttpScheme(Uri.parse(url))

    /**
     * A plain VIEW intent is tried only when no activity resolves for the Custom Tab.
     */
    fun openUrl(activity: Activity, url: String) = openCustomTab(activity, url) || openIntentUrl(activity, url)

    private fun openCustomTab(activity: Activity, url: String): Boolean {
        val intent = CustomTabsIntent.Builder()
            .setToolbarColor(ContextCompat.getColor(activity, R.color.colorPrimary))
            .build()
        val uri = Uri.parse(url)
        // The URL is set as the intent's data so resolution looks for an activity able to show
        // this particular URL.
        intent.intent.data = uri
        return canResolveActivity(activity, intent.intent).also { handled ->
            if (handled) intent.launchUrl(activity, uri)
        }
    }

    private fun startViewIntent(activity: Activity, uri: Uri) {
        val viewIntent = buildViewIntent(uri)
        try {
            activity.startActivity(viewIntent)
        } catch (e: ActivityNotFoundException) {
            // The failure is logged and reported but not passed back, since this method returns
            // nothing.
            Log.error(this, e)
            ErrorReporter.reportError(this, e)
        }
    }

    private fun openWebViewActivity(activity: Activity, uri: Uri, title: String?) {
        val intent = Intent(activity, WebViewActivity::class.java)
        intent.putExtra("urlKey", uri.toString())
        intent.putExtra("titleKey", title)
        activity.startActivity(intent)
    }

    fun openDeeplink(
        activity: Activity,
        deeplinkUrl: String,
        view: WebView?
    ): Boolean {
        // Any URL containing the text "intent" anywhere takes the parseUri path; all others get a
        // plain VIEW intent.
        return if (!deeplinkUrl.contains("intent")) {
            openIntentUrl(activity, deeplinkUrl)
        } else {
            val intent = try {
                Intent.parseUri(deeplinkUrl, Intent.URI_INTENT_SCHEME)
            } catch (e: URISyntaxException) {
                return false
            }
            if (view != null) {
                // A link in web content reaches only browsable activities, as in a browser.
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                // Clearing component and selector stops the page from naming one exact activity,
                // so resolution goes by action, data and the browsable category.
                intent.component = null
                intent.selector = null
            }
            // The fallback is kept only if it is an http(s) URL, and it is loaded only when a
            // WebView was given.
            val fallback = intent.getStringExtra("browser_fallback_url")?.takeIf { isHttpUrl(it) }
            val marketIntent = Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("market://details?id=${intent.getPackage()}"))
            // Preference order: the parsed intent, then the fallback page, then the store page for
            // the intent's package; true means one of them was started.
            when {
                intent.resolveActivity(activity.packageManager) != null -> activity.startActivity(intent)
                fallback != null && view != null -> view.loadUrl(fallback)
                marketIntent.resolveActivity(activity.packageManager) != null -> activity.startActivity(marketIntent)
                else -> return false
            }
            true
        }
    }

    fun openWithMarketFallback(activity: Activity, uri: String, packageId: String?): Boolean {
        // Web URLs make openNonWebUrl return false, so they also reach the market step when a
        // packageId is given.
        if (openNonWebUrl(activity, uri)) return true
        packageId ?: return false
        val marketUri = Uri.parse("market://details?id=$packageId")
        val marketIntent = Intent(Intent.ACTION_VIEW).setData(marketUri)
        if (marketIntent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(marketIntent)
            return true
        }
        return false
    }

    fun openIntentUrl(
        activity: Activity,
        url: String
    ): Boolean {
        val uri = Uri.parse(url)
        val viewIntent = buildViewIntent(uri)
        // Resolution is not checked first; an ActivityNotFoundException is how a missing handler
        // turns into false.
        return try {
            activity.startActivity(viewIntent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }

    fun openNonWebUrl(
        activity: Activity,
        url: String,
        view: WebView? = null
    ): Boolean {
        val uri = Uri.parse(url)
        if (isHttpScheme(uri)) {
            return false
        }
        return openDeeplink(activity, url, view)
    }

    fun showContentByUrl(
        activity: Activity,
        url: String,
        preferExternal: Boolean = false,
        title: String? = null,
        onLaunchDeeplink: (Uri) -> Unit = {},
        onLaunchWeblink: (Uri) -> Unit = {}
    ) {
        val uri = Uri.parse(url)
        // Branch order matters: with preferExternal, a web link some external app can show goes
        // out via VIEW; other web links open in WebViewActivity, and everything else goes to
        // startViewIntent. For example, on a leanback device canOpenExternally is false, so an
        // https link lands in WebViewActivity even with preferExternal set.
        when {
            preferExternal && canOpenExternally(
                activity,
                uri
            ) -> {
                onLaunchWeblink(uri)
                startViewIntent(activity, uri)
            }
            isHttpScheme(uri) -> {
                onLaunchWeblink(uri)
                openWebViewActivity(activity, uri, title)
            }
            else -> {
                onLaunchDeeplink(uri)
                startViewIntent(activity, uri)
            }
        }
    }
}
