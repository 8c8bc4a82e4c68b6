/*
 * Each callback is a nullable field set through its setter. The chrome client calls title and
 * progress, the web client calls URL override, page start and error, and the page bridge calls
 * messages; a null field drops the event. The two shouldOverrideUrlLoading overloads cover both
 * WebView callback forms and fall back to false, which lets the view load the URL itself.
 */
package com.talnemex.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * A WebView with JavaScript on that reports title, progress, load errors and page messages
 * (`window.Android.postMessage(text)`) through callbacks, and lets the app take over URL loading.
 */
@SuppressLint("SetJavaScriptEnabled")
class ExtendedWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.webViewStyle
) : WebView(context, attrs, defStyleAttr) {

    private var onTitleChanged: ((String) -> Unit)? = null
    private var onProgressChanged: ((Int) -> Unit)? = null
    private var onMessage: ((String) -> Unit)? = null
    private var shouldOverrideUrlLoading: ((String) -> Boolean)? = null
    private var onErrorLoading: (() -> Unit)? = null

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                // A null title is passed on as an empty string.
                onTitleChanged?.invoke(title.orEmpty())
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                onProgressChanged?.invoke(newProgress)
            }
        }
        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Without a request URL, the view loads normally.
                val url = request?.url?.toString() ?: return false
                return shouldOverrideUrlLoading?.invoke(url) ?: false
            }

            @Suppress("OverridingDeprecatedMember")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return url?.let { shouldOverrideUrlLoading?.invoke(it) } ?: false
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // Progress is reported as 0 at each page start, so a progress display restarts.
                onProgressChanged?.invoke(0)
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // Only main-frame errors are reported. A null request also counts, because the
                // check is != false.
                if (request?.isForMainFrame != false) {
                    onErrorLoading?.invoke()
                }
            }
        }
        // Exposed to pages as window.Android. Only methods annotated @JavascriptInterface are
        // callable from JavaScript.
        addJavascriptInterface(MessageBridge(), "Android")
    }

    private inner class MessageBridge {
        @JavascriptInterface
        fun postMessage(message: String?) {
            // Null messages are dropped.
            val text = message ?: return
            // JavaScript calls arrive on a background thread; post runs the listener on the view's
            // UI thread instead.
            post { onMessage?.invoke(text) }
        }
    }

    /** Loads the URL; null clears the page. */
    fun setUrl(url: String?) {
        if (url == null) {
            // Loading is stopped first, so a page still in flight does not replace the blank page.
            stopLoading()
            loadUrl("about:blank")
        } else {
            loadUrl(url)
        }
    }

    fun loadHtml(html: String) {
        // With a null base URL, the HTML loads with an about:blank origin and no history URL.
        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
    }

    /** Goes back in the history when it can; false when there is nothing to go back to. */
    fun tryGoBack(): Boolean = if (canGoBack()) {
        goBack()
        true
    } else false

    fun setOnTitleChangedListener(listener: ((String) -> Unit)?) {
        onTitleChanged = listener
    }

    /**
     * Alias of setOnTitleChangedListener.
     */
    fun setOnTitleChanged(listener: ((String) -> Unit)?) = setOnTitleChangedListener(listener)

    fun setOnProgressChangedListener(listener: ((Int) -> Unit)?) {
        onProgressChanged = listener
    }

    /**
     * Alias of setOnProgressChangedListener.
     */
    fun setOnProgressChanged(listener: ((Int) -> Unit)?) = setOnProgressChangedListener(listener)

    fun setOnMessageListener(listener: ((String) -> Unit)?) {
        onMessage = listener
    }

    /** The callback returns true when it handled the URL, so the view does not load it. */
    fun setShouldOverrideUrlLoadingCallback(callback: ((String) -> Boolean)?) {
        shouldOverrideUrlLoading = callback
    }

    fun setErrorLoadingCallback(callback: (() -> Unit)?) {
        onErrorLoading = callback
    }

    @SuppressLint("JavascriptInterface")
    fun addJavascriptBridge(bridge: Any, name: String) {
        // Adds another object under name, beside the built-in Android bridge. Pages see it only
        // after the next load.
        addJavascriptInterface(bridge, name)
    }
}
