/*
 * Social sign-in screen. The presenter gets the SocialType from the intent's type extra. The view
 * drives a web view, a progress bar and an offline view in the social auth layout.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.R
import com.talnemex.v3.contract.SocialSignInContract
import com.talnemex.v3.items.SocialType
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.SocialSignInPresenter
import com.talnemex.v3.view.SocialSignInView

class SocialSignInActivity : MvpActivity<SocialSignInPresenter, SocialSignInContract>() {

    override fun createPresenter(): SocialSignInPresenter {
        // The safe cast yields null when the extra is absent or not a SocialType.
        return SocialSignInPresenter(intentExtras.getSerializable("type") as? SocialType)
    }

    override fun createView(): SocialSignInContract {
        setContentView(LayoutIds.socialAuthView)

        return SocialSignInView(
            webView = findViewById(R.id.webView),
            progressBar = findViewById(R.id.progressBar),
            noInternetView = findViewById(R.id.noInternetView),
            activity = this,
            router = RouterImpl(this),
            setTitle = { supportActionBar?.title = it })
    }
}
