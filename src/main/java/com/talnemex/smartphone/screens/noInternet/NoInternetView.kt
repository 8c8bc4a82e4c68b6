/*
 * Wires the retry and downloads buttons to the presenter, opens a loaded page through the router,
 * and shows or hides the downloads button from a State. The presenter reaches the router through
 * this view's public router property.
 */
package com.talnemex.smartphone.screens.noInternet

import android.view.View
import android.widget.Button
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.ResourceIds
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.navigation.Router

class NoInternetView(
    val router: Router,
    private val rootView: View
) : MvpView<NoInternetScreenPresenter>() {
    /**
     * Both lookups throw if a button is missing, and clicks do nothing while no presenter is
     * attached.
     */
    init {
        (rootView.findViewById(ResourceIds.goToDownloads) as Button).setOnClickListener(::onGoToDownloadsClick)
        (rootView.findViewById(ResourceIds.retry) as Button).setOnClickListener(::onRetryClick)
    }

    private fun onGoToDownloadsClick(v: View) {
        presenter?.onGoToDownloadsClicked()
    }

    private fun onRetryClick(v: View) {
        presenter?.onRetryClicked()
    }

    fun showPage(page: PageItem) {
        router.showPage(page)
    }

    fun showState(state: State) {
        (rootView.findViewById(ResourceIds.goToDownloads) as Button).setVisible(state.downloadsAvailable)
    }

    data class State(
        val downloadsAvailable: Boolean
    )
}
