/*
 * Screen contract: navigation goes through the router, and the whole screen state is drawn by one
 * render call.
 */
package com.talnemex.smartphone.screens.subscriptions

import com.talnemex.v3.items.ContentState
import com.talnemex.v3.navigation.Router

interface SubscriptionsScreen {
    val router: Router
    fun render(state: ContentState<State>)
}
