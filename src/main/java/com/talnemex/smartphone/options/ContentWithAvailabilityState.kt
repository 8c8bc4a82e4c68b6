/*
 * Pairs a content item's watch availability with its player content, optional playable info and an
 * autoplay flag, with factories for the loading and empty starting states.
 */
package com.talnemex.smartphone.options

import com.talnemex.smartphone.screens.player.online.PlayerContent
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.PlayableContentInfo
import com.talnemex.v3.items.WatchAvailabilityState

data class ContentWithAvailabilityState(
    val watchAvailability: WatchAvailabilityState,
    val content: PlayerContent<*>?,
    val playableContentInfo: PlayableContentInfo? = null,
    val autoPlayRequired: Boolean = false,
) {
    companion object {
        /**
         * Starts as loading for one identity, with no playable info and autoplay off.
         */
        fun forContent(identity: ContentIdentity) =
            ContentWithAvailabilityState(
                watchAvailability = WatchAvailabilityState.Loading,
                content = PlayerContent.Loading(identity)
            )

        fun empty() =
            ContentWithAvailabilityState(watchAvailability = WatchAvailabilityState.Unavailable(), content = null)
    }
}
