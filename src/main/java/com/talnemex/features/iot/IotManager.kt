/*
 * Supplies the navigation pages for IoT features and signs the IoT user out on each refresh
 * signal. The three pages are built once, when the object is first used, and reused;
 * observeIotPages turns each availability value into all pages or none. The sign-out subscription
 * exists only after init, and each init call adds another.
 */
package com.talnemex.features.iot

import android.content.res.Resources
import com.talnemex.app.AppConstants
import com.talnemex.app.TvApplication
import com.talnemex.iotmppdata.IotApi
import com.talnemex.kotlin.extensions.rx.flowAsObservable
import com.talnemex.kotlin.extensions.rx.subscribeBy
import com.talnemex.resources.R
import com.talnemex.v3.entities.utils.RefreshSignal
import com.talnemex.v3.items.PageItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import rx.Observable

object IotManager {

    /**
     * The page fields below read this during object initialization, so TvApplication.instance must
     * be set before IotManager is first touched.
     */
    val resources: Resources by lazy { TvApplication.instance.resources }

    private val smartDevicesPage =
        PageItem.builtIn(
            AppConstants.SMART_DEVICES,
            AppConstants.SMART_DEVICES,
            AppConstants.SMART_DEVICES,
            resources.getString(R.string.nav_menu_devices),
            R.drawable.ic_iot
        )

    private val smartHomePage =
        PageItem.builtIn(
            AppConstants.SMART_HOME,
            AppConstants.SMART_HOME,
            AppConstants.SMART_HOME,
            resources.getString(R.string.nav_menu_smart_home),
            R.drawable.ic_iot
        )

    private val scenariosPage =
        PageItem.builtIn(
            AppConstants.SCENARIOS,
            AppConstants.SCENARIOS,
            AppConstants.SCENARIOS,
            resources.getString(R.string.nav_menu_automation),
            R.drawable.ic_iot
        )

    fun init() {
        RefreshSignal.observe().subscribeBy {
            // Each signal launches sign-out in a new scope on the default dispatcher, so the
            // callback returns without waiting.
            CoroutineScope(Dispatchers.Default).launch {
                IotApi.User.signOut()
            }
        }
    }

    fun observeIotPages(): Observable<List<PageItem>> = flowAsObservable {
        IotApi.observeIotAvailability()
    }.map(::pagesIfAvailable)

    /**
     * True gives smart home, scenarios, devices in that order; false gives an empty list.
     */
    private fun pagesIfAvailable(isAvailable: Boolean): List<PageItem> =
        if (isAvailable) listOfNotNull(smartHomePage, scenariosPage, smartDevicesPage)
        else emptyList()
}
