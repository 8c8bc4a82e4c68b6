/*
 * Loads the main page description on an IO thread and opens it on the main thread, falling back to
 * the no-internet stub page. In both outcomes the optional activity is finished and `andThen` runs
 * afterwards.
 */
package com.talnemex.v3.utils

import android.app.Activity
import app.navigation.PageRouter
import app.util.toBundle
import com.talnemex.app.AppConstants
import com.talnemex.kotlin.extensions.rx.subscribeSafe
import com.talnemex.mvp.usecase.NoParams
import com.talnemex.v3.interactors.pages.MainPageInteractor
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

object MainPageLaunchHelper {
    fun launchMainPage(
        finishActivity: Activity? = null,
        showWelcomeFor: String? = null,
        andThen: () -> Unit = {}
    ): Subscription = MainPageInteractor().interact(NoParams()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeSafe({
        // The lambda that takes no page opens the no-internet stub instead of a real page.
        PageRouter.showPageInternal(AppConstants.NO_INTERNET_STUB)
        finishActivity?.finish()
        andThen()
    }) { page ->
        PageRouter.showPageInternal(page.path, bundle = toBundle("item" to page, "show_welcome_for" to showWelcomeFor), resourceAnalyticsInfo = page.analyticType to page.analyticId)
        finishActivity?.finish()
        andThen()
    }
}
