/*
 * Asks the Api whether the service is available, then either runs the caller's action or opens the
 * geo-restriction page.
 */
package com.talnemex.utils

import app.navigation.PageRouter
import com.talnemex.api.Api
import com.talnemex.app.AppConstants
import com.talnemex.kotlin.extensions.rx.toSuspend

import rx.Single

object CountryAvailabilityUtils {
    private fun checkAvailability() = Api().checkForAvailability()
        .map {
            Log.d(this, "launchAvailable() available=${it.data.available}")
            it.data.available
        }
        .onErrorResumeNext(Single.just(true))

    suspend fun launchIfAvailable(action: () -> Unit) {
        if (checkAvailability().toSuspend() == true) {
            action.invoke()
        } else {
            PageRouter.openPage(AppConstants.GEO_RESTRICT)
        }
    }
}
