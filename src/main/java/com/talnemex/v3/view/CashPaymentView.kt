/*
 * Shows a cash payment page in a web view with a progress bar and a no-internet fallback. Title
 * and progress events from the web view go to setTitle and progressView. The StatusView connection
 * switches between the web view and noInternetView.
 */
package com.talnemex.v3.view

import android.view.View
import android.widget.ProgressBar
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.v3.contract.CashPaymentView2
import com.talnemex.widgets.ExtendedWebView

class CashPaymentView(
    private val webView: ExtendedWebView,
    val progressView: ProgressBar,
    private val noInternetView: View,
    val setTitle: (String) -> Unit
) : MvpView<Any>(), CashPaymentView2 {

    /**
     * The StatusView callback reruns refreshVisibility so the visible view follows the connection
     * state.
     */
    private val connection = StatusView { refreshVisibility() }

    init {
        webView.setOnTitleChangedListener {
            setTitle.invoke(it)
        }

        webView.setOnProgressChangedListener { viewProgress ->
            progressView.progress = viewProgress
            // The progress bar hides once progress reaches 100.
            progressView.setVisible(viewProgress < 100)
        }
    }

    override fun loadUrl(url: String) {
        webView.setUrl(url)
        // Visibility is refreshed right after loading, so a page loaded while offline shows
        // noInternetView.
        refreshVisibility()
    }

    private fun refreshVisibility() {
        webView.setVisible(connection.isActive)
        noInternetView.setVisible(!connection.isActive)
    }

    override fun getConnection() = connection
}
