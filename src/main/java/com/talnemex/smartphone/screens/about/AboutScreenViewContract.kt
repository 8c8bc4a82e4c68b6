/*
 * What the About presenter needs from its view: an alert, app info display and a router.
 */
package com.talnemex.smartphone.screens.about

import com.talnemex.features.about.AppInfo
import com.talnemex.v3.navigation.Router

interface AboutScreenViewContract {
    fun showAlert()
    fun showInfo(info: AppInfo)
    val router: Router
}
