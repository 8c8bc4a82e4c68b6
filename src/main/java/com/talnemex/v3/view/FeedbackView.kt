/*
 * Hosts a feedback page in a web view, clearing stored cookies before anything loads and
 * forwarding page messages to the attached presenter. Page title changes are passed to the
 * supplied callback, and load progress drives a progress bar. A nested no-internet view swaps
 * visibility between the web view and the offline placeholder.
 */
package com.talnemex.v3.view

import android.view.View
import android.webkit.CookieManager
import android.widget.ProgressBar
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.libmediaplayercommon.base.player.utils.SurfaceUtils
import com.talnemex.mvp.MvpView
import com.talnemex.v3.contract.FeedbackContract
import com.talnemex.v3.contract.FeedbackPresenter
import com.talnemex.v3.contract.NoInternetContract
import com.talnemex.widgets.ExtendedWebView

class FeedbackView(
    private val webView: ExtendedWebView,
    private val progressBar: ProgressBar,
    private val noInternetView: View,
    private val setPageTitle: (String) -> Unit
) : MvpView<FeedbackPresenter>(), FeedbackContract {
    /**
     * The two methods always set opposite visibility on the placeholder and the web view, so only
     * one of them is shown at a time.
     */
    private val viewCallback: NoInternetContract = object : MvpView<Any>(), NoInternetContract {
        override fun hideNoInternet() {
            noInternetView.setVisible(false)
            webView.setVisible(true)
        }

        override fun showNoInternet() {
            noInternetView.setVisible(true)
            webView.setVisible(false)
        }
    }

    init {
        // Cookies are removed during construction, before any URL is set through loadUrl.
        @Suppress("DEPRECATION")
        CookieManager.getInstance().removeAllCookie()
        SurfaceUtils.setEnabled(true)
        webView.setOnMessageListener { presenter?.onMessage(it) }
        webView.setOnTitleChangedListener { setPageTitle(it) }
        // The bar mirrors page progress and stays visible below 100, so a value of 40 shows it at
        // 40 while 100 hides it.
        webView.setOnProgressChangedListener { progress ->
            progressBar.progress = progress
            progressBar.setVisible(progress < 100)
        }
    }

    override fun loadUrl(url: String) = webView.setUrl(url)
}
