/*
 * Contract for the details view: it exposes a Router for navigation and renders each ScreenState
 * it is given.
 */
package com.talnemex.smartphone.screens.audioshowDetails

import com.talnemex.v3.navigation.Router

interface AudioshowDetailsScreen {
    val navigator: Router

    fun showState(state: ScreenState)
}
