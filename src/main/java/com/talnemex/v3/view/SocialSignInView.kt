/*
 * Runs a web-page social sign-in for a presenter. Construction clears all WebView cookies and
 * hooks the web view's title, redirect and progress callbacks, and redirect URLs are handed to the
 * presenter to decide on. The presenter drives the screen back through loadUrl, setOnlineState,
 * close, onBack and showError.
 */
package com.talnemex.v3.view

import android.app.Activity
import android.webkit.CookieManager
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.StringIds
import com.talnemex.v3.contract.SocialSignInContract
import com.talnemex.v3.contract.SocialSignInPresenter
import com.talnemex.v3.navigation.Router
import com.talnemex.widgets.ExtendedWebView

class SocialSignInView(
    private val webView: ExtendedWebView,
    private val progressBar: ProgressBar,
    private val noInternetView: TextView,
    private val activity: Activity?,
    private val router: Router,
    private val setTitle: (title: String) -> Unit
) : MvpView<SocialSignInPresenter>(), SocialSignInContract {
    init {
        // Cookies are cleared before any page loads, so the sign-in page starts without cookies
        // left by an earlier session.
        CookieManager.getInstance().removeAllCookie()

        webView.setOnTitleChanged { setTitle(it) }
        // With no presenter attached, the callback answers false.
        webView.setShouldOverrideUrlLoadingCallback { presenter?.handleRedirectUrl(it) ?: false }
        webView.setOnProgressChanged {
            progressBar.progress = it
            // The bar stays visible while progress is below 100. For example, 40 shows it and 100
            // hides it.
            progressBar.setVisible(it < 100)
        }
    }

    override fun onBack() {
        router.goBack()
    }

    override fun loadUrl(url: String) {
        webView.url = url
    }

    override fun close() {
        // Finishes only when an activity exists and is not already finishing, so a repeated close
        // call does nothing.
        activity?.takeIf { !it.isFinishing }?.finish()
    }

    override fun setOnlineState(online: Boolean) {
        // The no-internet text and the web view are always set to opposite visibility.
        noInternetView.setVisible(!online)
        webView.setVisible(online)
    }

    /** The sign-in failed or could not start: tells the user with a toast. */
    override fun showError() {
        Toast.makeText(applicationContext, StringIds.auth_error, Toast.LENGTH_SHORT).show()
    }
}
