package com.talnemex.v3.utils

import android.app.Activity
import app.navigation.PageRouter
import app.util.toBundle
import com.talnemex.app.AppConstants
import com.talnemex.kotlin.extensions.rx.subscribeSafe
import com.talnemex.mvp.usecase.NoParams
import com.talnemex.v3.interactors.pages.MainPageInteractor
import rx.Subscription

object MainPageLaunchHelper {
    fun launchMainPage(
        finishActivity: Activity? = null,
        showWelcomeFor: String? = null,
        andThen: () -> Unit = {}
    ): Subscription = MainPageInteractor().asyncOne(NoParams()).subscribeSafe({
        // The first handler falls back to the no-internet stub page.
        PageRouter.showPageInternal(AppConstants.NO_INTERNET_STUB)
        finishActivity?.finish()
        andThen()
    }) { page ->
        PageRouter.showPageInternal(page.id, extras = toBundle("item" to page, "show_welcome_for" to showWelcomeFor), data = page.type to page.path)
        finishActivity?.finish()
        andThen()
    }
}
