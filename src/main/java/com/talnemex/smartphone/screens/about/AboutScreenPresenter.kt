/*
 * On attach, records an analytics event and shows app info. Each navigation action picks a URL
 * field from config and passes it to NavigateToWebPageFormConfigInteractor, whose callbacks either
 * open the URL through the view's router or show an alert.
 */
package com.talnemex.smartphone.screens.about

import com.talnemex.analytics.AnalyticsTracker
import com.talnemex.features.about.AppInfo
import com.talnemex.features.about.NavigateToWebPageFormConfigInteractor
import com.talnemex.mvp.MvpPresenter

class AboutScreenPresenter : MvpPresenter<AboutScreenViewContract>(), AboutScreenActions {
    /**
     * The callbacks read view only when invoked, so they do nothing once the view is detached.
     */
    private val navigationInteractor = NavigateToWebPageFormConfigInteractor(
        { view?.showAlert() },
        { view?.router?.openUrl(it, true) }
    )

    override fun onViewAttached() {
        super.onViewAttached()
        AnalyticsTracker.trackAbout()
        view?.showInfo(AppInfo.create(applicationContext))
    }

    override fun goToUserAgreement() {
        launchWhenViewAttached { navigationInteractor.navigateToUrl { it.eulaPath } }
    }

    override fun goToPrivacyPolicy() {
        launchWhenViewAttached { navigationInteractor.navigateToUrl { it.privacyPath } }
    }

    override fun goToWebVersion() {
        launchWhenViewAttached { navigationInteractor.navigateToUrl { it.mainSiteUrl } }
    }
}
