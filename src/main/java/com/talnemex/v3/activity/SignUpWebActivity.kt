/*
 * Web registration screen that shows a web view, copies the page title into the action bar and the
 * load progress into a bar, then loads the cached config and opens its webAuthUrl. The config
 * subscription is dropped on destroy, and Back steps through the web history first.
 */
package com.talnemex.v3.activity

import android.os.Bundle
import android.widget.ProgressBar
import com.talnemex.activity.DrawerActivity
import com.talnemex.kotlin.extensions.rx.subscribeSafely
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.utils.ConfigLoader
import com.talnemex.widgets.ExtendedWebView
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * Registration on the web: shows the config's webAuthUrl in a web view.
 */
class SignUpWebActivity : DrawerActivity() {
    private var subscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activityFeedback)
        val webView = findViewById<ExtendedWebView>(ResourceIds.webView)
        val progressBar = findViewById<ProgressBar>(ResourceIds.progress)
        webView.setOnTitleChangedListener { supportActionBar?.title = it }
        webView.setOnProgressChangedListener { progress ->
            progressBar.progress = progress
            // The bar hides once progress reaches 100.
            progressBar.setVisible(progress < 100)
        }
        // first() takes only one config, so later config emissions never reload the page.
        subscription = ConfigLoader.loadConfigCached()
            .first()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeSafely { config -> webView.setUrl(config.webAuthUrl) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a pending config load from touching the web view after destroy.
        subscription?.unsubscribe()
    }

    override fun onBackPressed() {
        val webView = findViewById<ExtendedWebView>(ResourceIds.webView)
        if (webView == null || !webView.tryGoBack()) {
            super.onBackPressed()
        }
    }
}
