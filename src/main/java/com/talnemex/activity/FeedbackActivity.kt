/*
 * Builds the feedback screen for MvpActivity. createView inflates the layout and gives the web
 * view, progress bar and error text to FeedbackView. It also passes a callback that sets the
 * action bar title.
 */
package com.talnemex.activity

import android.widget.ProgressBar
import android.widget.TextView
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.v3.activity.MvpActivity
import com.talnemex.v3.contract.FeedbackContract
import com.talnemex.v3.presenter.FeedbackPresenter
import com.talnemex.v3.view.FeedbackView
import com.talnemex.widgets.ExtendedWebView

class FeedbackActivity : MvpActivity<FeedbackPresenter, FeedbackContract>() {
    override fun createPresenter() = FeedbackPresenter()

    override fun createView(): FeedbackContract {
        setContentView(LayoutIds.activityFeedback)
        val webView = findViewById<ExtendedWebView>(ResourceIds.webView)
        val progressBar = findViewById<ProgressBar>(ResourceIds.progress)
        val errorView = findViewById<TextView>(ResourceIds.noInternetView)
        return FeedbackView(webView, progressBar, errorView) { supportActionBar?.title = it }
    }

    /**
     * The view is looked up again here because createView does not keep it.
     */
    override fun onBackPressed() {
        val webView = findViewById<ExtendedWebView>(ResourceIds.webView)
        // If the web view can go back in its history, Back does that; otherwise the activity
        // handles Back as usual.
        if (webView == null || !webView.tryGoBack()) {
            super.onBackPressed()
        }
    }
}
