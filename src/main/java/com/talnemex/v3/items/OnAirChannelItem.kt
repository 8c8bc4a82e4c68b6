package com.talnemex.v3.items

/**
 * A channel shown with its live picture: the event on air now, whether the broadcast is paused
 * between events, and the URL of its preview stream.
 */
data class OnAirChannelItem(
    val channel: ShortChannelItem,
    val event: ShortEventInChannelItem? = null,
    val isLiveEmpty: Boolean = false,
    val streamUrl: String? = null
) : HasContentIdentity {
    override val id: String
        get() = channel.id

    override val contentIdentity: ContentIdentity
        get() = channel.contentIdentity
}
