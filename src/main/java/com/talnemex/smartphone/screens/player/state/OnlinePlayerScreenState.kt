/*
 * Bundles content availability, screen status, navigation button mode, controller state and
 * related content into one immutable snapshot of the online player screen.
 */
package com.talnemex.smartphone.screens.player.state

import com.talnemex.smartphone.features.related.RelatedState
import com.talnemex.smartphone.options.ContentWithAvailabilityState

data class OnlinePlayerScreenState(
    val contentWithAvailabilityState: ContentWithAvailabilityState,
    val screenStatus: ScreenStatus,
    val navigationButtonMode: NavigationButtonMode,
    val controllerState: PlayerControllerState,
    val relatedContent: RelatedState
)
