/*
 * Gives the main screen presenter its view's search widget and router.
 */
package com.talnemex.smartphone.screens.main

import com.talnemex.v3.contract.SearchWidgetContract
import com.talnemex.v3.navigation.Router

interface MainScreenView {
    val searchWidget: SearchWidgetContract
    val router: Router
}
