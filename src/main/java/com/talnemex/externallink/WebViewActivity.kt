/*
 * Shows one URL, passed as the "urlKey" extra, in a WebView with a toolbar and a progress bar.
 * onCreate enables JavaScript and DOM storage, turns off the cache and applies UrlContentHelper's
 * user agent if one is set. It then titles the toolbar from the "titleKey" extra or later from the
 * page, and installs clients that track load progress and intercept navigations. Non-web links
 * clicked in the page go to UrlContentHelper.openDeeplink with this WebView. Back presses walk the
 * WebView history before closing the activity.
 */
package com.talnemex.externallink

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import com.talnemex.utils.DebugLog
import java.util.concurrent.TimeUnit

class WebViewActivity : Activity() {
    /**
     * The last title applied; onCreate reads it only as a fallback when the intent carries none.
     */
    private var title: String? = null
    /**
     * Time in milliseconds of the last non-web link that openDeeplink actually opened; starting at
     * 0 lets the first one through.
     */
    private var lastOpenTime = 0L
    private val intervalMillis = TimeUnit.SECONDS.toMillis(5)
    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val web_view by lazy { findViewById<WebView>(R.id.web_view) }
    private val progress by lazy { findViewById<ProgressBar>(R.id.progress) }

    private fun applyTitle(title: String?) {
        this.title = title
        toolbar.title = title
    }

    override fun onBackPressed() {
        if (web_view.canGoBack()) {
            web_view.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        // Blank titles count as absent, so the toolbar then takes the page's own title.
        val title = intent?.getStringExtra("titleKey")?.takeIf { it.isNotBlank() }
        val hasCustomTitle = resources.getBoolean(R.bool.show_web_view_toolbar)
        web_view.settings.apply {
            javaScriptEnabled = true
            cacheMode = WebSettings.LOAD_NO_CACHE
            builtInZoomControls = false
            domStorageEnabled = true
            UrlContentHelper.userAgent?.let {
                userAgentString = it
            }
        }
        // The resource flag only shows or hides the toolbar; titles are still applied to it either
        // way.
        toolbar.visibility = if (!hasCustomTitle) View.GONE else View.VISIBLE
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        toolbar.setNavigationOnClickListener {
            if (!isFinishing) {
                finish()
            }
        }
        applyTitle(title ?: this.title)
        web_view.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                progress.progress = newProgress
                // The bar hides once progress reaches 100.
                progress.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
            }

            override fun onReceivedTitle(view: WebView?, receivedTitle: String?) {
                super.onReceivedTitle(view, receivedTitle)
                // Page titles are shown only when no title was passed in the intent
                if (title == null) {
                    applyTitle(receivedTitle)
                }
            }
        }
        web_view.webViewClient = object : WebViewClient() {
            // Null and http(s) URLs return false so the WebView loads them itself; every other URL
            // is consumed with true, whether or not it was opened.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
            ): Boolean { return (url?.also { DebugLog.debug(this, "shouldOverrideUrlLoading", it) }?.takeIf {
                UrlContentHelper.isHttpUrl(it)
                        .not()
            } ?: return false).let {
                // Non-web links are opened at most once per interval
                with(System.currentTimeMillis()) {
                    // Example: a link at 3000 ms after one opened at 0 ms is dropped, since 3000
                    // is not above 5000. lastOpenTime moves only on a successful open, so a failed
                    // attempt starts no new wait.
                    if ((this - lastOpenTime) > intervalMillis &&
                        UrlContentHelper.openDeeplink(
                            this@WebViewActivity,
                            it,
                            web_view
                        )
                    ) {
                        lastOpenTime = this
                    }
                }
                true
            } }
        }
        // Without a urlKey extra nothing is loaded.
        val url = intent.getStringExtra("urlKey")
        if (url != null) {
            web_view.loadUrl(url)
        }
    }

    companion object
}
