/*
 * Presenter for the no-connection screen. It offers retry and downloads actions and leaves for the
 * main page once that page loads.
 */
package com.talnemex.smartphone.screens.noInternet

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTaskWithResult
import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.v3.interactors.pages.OfflineAwareMainPageInteractor
import com.talnemex.v3.utils.MainPageLaunchHelper

class NoInternetScreenPresenter : MvpPresenter<NoInternetView>() {

    fun onRetryClicked() {
        MainPageLaunchHelper.launchMainPage()
    }

    fun onGoToDownloadsClicked() {
        view?.router?.showDownloads()
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // The downloads button is shown only when the downloads feature is enabled.
        view?.showState(NoInternetView.State(DownloadsManager.instance.isFeatureEnabled()))
        // On success the view routes to the loaded page, which leaves this screen. If the view is
        // gone by then, the call is skipped.
        runWhenViewAttached(OfflineAwareMainPageInteractor().mainPage.toTaskWithResult(onSuccess = { view?.showPage(it) }))
    }
}
